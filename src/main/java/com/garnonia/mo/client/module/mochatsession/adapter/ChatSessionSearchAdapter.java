/*
 * Binds chat-session search results to list rows showing a nickname, an avatar, an optional
 * category header, an optional remark name and a hint summarizing matched messages. setData
 * replaces the list and refreshes the view. getView derives each row's optional lines from its
 * bean: the remark appears only when it contains the search keyword, and the hint appears only for
 * results matched by message content. Avatars are loaded through PAImage using the fragment given
 * to the constructor.
 */
package com.garnonia.mo.client.module.mochatsession.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.module.mochatsession.bean.ChatSessionSearchBean;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundAngleImageView;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.util.List;

/**
 * 聊天界面搜索适配器
 *
 */
public class ChatSessionSearchAdapter extends BaseAdapter {


    private List<ChatSessionSearchBean> mList;
    private Context mContext;
    /**
     * Passed to PAImage.getInstance each time an avatar is loaded in getView.
     */
    private BaseFragment fragment;
    public ChatSessionSearchAdapter(Context context, BaseFragment fragment) {
        mContext = context;
        this.fragment = fragment;
    }

    public void setData(List<ChatSessionSearchBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<ChatSessionSearchBean> getData() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change whenever setData installs a new list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder;
        // The bean is read before the row is built; this relies on setData having supplied a list,
        // because getCount reports 0 while the list is null.
        final ChatSessionSearchBean searchBean = mList.get(position);
        // Rows are inflated once and then recycled, with their child views cached in a
        // ContactViewHolder kept as the view tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.chat_session_search_item, null);

            viewHolder = new ContactViewHolder();
            viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.tv_category);
            viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nick);
            viewHolder.ivHead = (RoundAngleImageView) convertView.findViewById(R.id.image_item_avatar_iv);
            viewHolder.tvHint = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvRemarkName = (TextView) convertView.findViewById(R.id.tv_remarkname);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        viewHolder.tvNickName.setText(searchBean.getNickName());
        String keyword = searchBean.getKeyword();
        // The remark line needs a non-empty keyword found in a non-empty remark name, and contains
        // is case-sensitive: keyword "li" shows remark "Alice" but "LI" does not; the shown text
        // is the resource label followed by the remark.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(searchBean.getRemarkName())
                && searchBean.getRemarkName().contains(keyword)) {
            viewHolder.tvRemarkName.setText(mContext.getResources().getString(R.string.info_update_remarks_name) + searchBean.getRemarkName());
            viewHolder.tvRemarkName.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvRemarkName.setVisibility(View.GONE);
        }
        // One matched message shows that message's own text, more than one fills the count into a
        // resource string, for example 3 for three matches, and a null or empty list leaves the
        // hint blank.
        String hint = "";
        if (searchBean.getMsgList() != null) {
            if (searchBean.getMsgList().size() == 1) {
                hint = ((BaseChatMessage) searchBean.getMsgList().get(0)).getShowContent();
            } else if (searchBean.getMsgList().size() > 1) {
                hint = mContext.getResources().getString(R.string.chat_session_search_msg_hint, searchBean.getMsgList().size());
            }
        }
        viewHolder.tvHint.setText(hint);
        // search type 5: matched by chat message content
        boolean visible = searchBean.getSearchType() == 5;
        UiUtilities.setVisibilitySafe(viewHolder.tvHint, visible ? View.VISIBLE : View.GONE);
        // Both visibilities are set on every bind because recycled rows would otherwise keep the
        // previous item's state; the catalog text is set even when its view is hidden.
        UiUtilities.setVisibilitySafe(viewHolder.tvCatalog, searchBean.isShowCatalog() ?
                View.VISIBLE : View.GONE);
        viewHolder.tvCatalog.setText(searchBean.getCatalog());
        // The default head drawable is passed to the loader together with the avatar path and
        // target view.
        PAImage.getInstance(fragment).loadImageUrl(searchBean.getImagePath(), viewHolder.ivHead,
                R.drawable.ic_contact_head_default);

        return convertView;
    }


    /**
     * Holder for the cached row views, stored as the view tag so recycled rows skip findViewById.
     */
    public static class ContactViewHolder {
        public TextView tvCatalog, tvNickName,tvHint, tvRemarkName;
        public ImageView ivHead;
    }
}
