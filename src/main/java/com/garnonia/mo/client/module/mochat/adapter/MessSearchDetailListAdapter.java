/*
 * Lists the messages of one chat that match a search keyword, highlighting the keyword in each
 * message and showing the same nickname and avatar on every row. The title, avatar source, keyword
 * and chat type are set once in the constructor; only the message changes by position. Row taps go
 * through OnItemClickListener, which is read at click time and so may be set after rows exist.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochatsession.bean.ChatSearchDetailResultBean;
import com.garnonia.module.paimageload.PAImage;

import java.util.List;

public class MessSearchDetailListAdapter extends RecyclerView.Adapter<MessSearchDetailListAdapter.MessSearchViewHolder> {

    private Context context;
    private List<ChatSearchDetailResultBean> data;
    private String headUrl;
    private int headResId;
    private String nickName;
    private String keyword;
    /**
     * Chat type: with "secret" or "room", headUrl is loaded as a local file; with any other
     * non-empty value it is loaded as a web URL; when empty, the avatar is left unset.
     */
    private final String type;

    private OnItemClickListener onItemClickListener;
    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public MessSearchDetailListAdapter(Context context, List<ChatSearchDetailResultBean> data, String headUrl, int headResId, String nickName, String keyword, String type) {
        this.context = context;
        this.data = data;
        this.headUrl = headUrl;
        this.headResId = headResId;
        this.nickName=nickName;
        this.keyword=keyword;
        this.type = type;
    }

    /**
     * Colors the first case-insensitive match of keyword blue; e.g. content "Hello World" with
     * keyword "world" gives start 6 and end 11, covering "World". A new builder is made when none
     * is passed in.
     */
    private SpannableStringBuilder createColorText(String keyword,SpannableStringBuilder spannableStr, String content) {
        if (spannableStr==null){
            spannableStr = new SpannableStringBuilder(content);
        }
        int keyColor = Color.parseColor("#2d81ff");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(keyColor);
        int index = content.indexOf(keyword);
        String contentLowerCase = content.toLowerCase();
        String keyLowerCase = keyword.toLowerCase();
        // Searching lower-cased copies finds the keyword whatever its case, while the span still
        // marks the unchanged original text.
        int start = contentLowerCase.indexOf(keyLowerCase);
        int end = start + keyword.length();
        // EXCLUSIVE_INCLUSIVE extends the color to text later inserted at the end of the match but
        // not at its start.
        spannableStr.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableStr;
    }


    @Override
    public MessSearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MessSearchViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_mess_search_detail_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(MessSearchViewHolder messSearchViewHolder, int i) {
        ChatSearchDetailResultBean deatilDatabeen = data.get(i);
        SpannableStringBuilder spannableStr =createColorText(keyword,null,deatilDatabeen.getContent());
        messSearchViewHolder.tvTitle.setText(nickName);
        messSearchViewHolder.tvContent.setText(spannableStr);
        ImageData data = new ImageData();
        data.url = headUrl;
        if(!TextUtil.isEmpty(type)){
            String url = headUrl;
            // The secret placeholder is written into the field, so it stays for later rows; type
            // is final, so every row takes the same branch.
            if ("secret".equals(type)){
                headResId = R.drawable.photo_default_secret_group_chat;
            }
            if ("secret".equals(type)||"room".equals(type)){
                // With no file path the placeholder is set directly instead of going through the
                // loader.
                if (headUrl==null){
                    messSearchViewHolder.headIv.setImageResource(headResId);
                }else{
                    PAImage.getInstance(context).loadImageFile(headUrl,messSearchViewHolder.headIv,headResId);
                }
            }else{
                PAImage.getInstance(context).loadImageUrl(url, messSearchViewHolder.headIv, headResId);
            }
        }


    }

    @Override
    public int getItemCount() {
        // data must be non-null here, as it is read without a check.
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder viewHolder, View view, int position);
    }
    public class MessSearchViewHolder extends RecyclerView.ViewHolder {
        ImageView headIv;
        TextView tvTitle;
        TextView tvContent;

        public MessSearchViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) (itemView.findViewById(R.id.tv_nick));
            tvContent = (TextView) (itemView.findViewById(R.id.tv_content));
            headIv = (ImageView) (itemView.findViewById(R.id.image_item_avatar_iv));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, MessSearchDetailListAdapter.class);
                    if (onItemClickListener != null) {
                        // getAdapterPosition gives the row's position at click time, not the one
                        // it was bound with.
                        onItemClickListener.onItemClick(MessSearchViewHolder.this, v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
