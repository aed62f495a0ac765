/*
 * Shows a forwarded link from a merged chat record. The unit's content is JSON whose "content"
 * field is itself a JSON string holding "url", "icon" and "name". These are copied into a
 * ChatMessageForwardSlink, which becomes the view's tag. Its title, URL host and icon then fill
 * the two text views and a 45dp thumbnail.
 */
package com.garnonia.mo.client.module.mochat.view.chatmerageitem;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;

import java.net.URL;

import org.json.JSONObject;

/**
 * 选中的转发的文章消息 view
 */

public class MergeItemForwardSlinkView extends MergeItemView {
    private Context context;
    private TextView titleView;
    private TextView descView;
    private ImageView albumView;
    private ImageConfig imageConfig;

    public MergeItemForwardSlinkView(Context context, String chatType) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.gaizao_chat_message_item_forwardslinkview_for_mergechat, this);
        titleView = (TextView) findViewById(R.id.forwardslink_title);
        descView = (TextView) findViewById(R.id.forwardslink_desc);
        albumView = (ImageView) findViewById(R.id.forwardslink_album);
        // One square 45dp config is built once and reused for every refresh, with a default
        // drawable passed to the loader.
        imageConfig = new ImageConfig();
        imageConfig.mWidht = CommScreenUtil.dp2px(45f);
        imageConfig.mHeight = CommScreenUtil.dp2px(45f);
        imageConfig.mDefaultResId = R.drawable.friendcircle_share_link;
    }

    @Override
    public void refreshMessageView(MergeMessageUnit mergeMessageUnit) {
        if (mergeMessageUnit != null) {
            ChatMessageForwardSlink slink = new ChatMessageForwardSlink();
            // The unit's icon is set first, so it stays the album if parsing fails before the
            // "icon" field is read.
            slink.setAlbum(mergeMessageUnit.getmIcon());
            String contetn = mergeMessageUnit.getmContent();
            // Any failure (bad JSON, or a URL that java.net.URL rejects) keeps only the fields set
            // before it. A missing "url" gives "", new URL("") throws, and title and description
            // stay empty.
            try {
                JSONObject jsonObj = new JSONObject(contetn);
                String value = jsonObj.optString("content");
                JSONObject jsonObject = new JSONObject(value);
                String url = jsonObject.optString("url");
                URL u = new URL(url);
                // The description is only the host part of the link, so path and query are
                // dropped.
                slink.setDesc(u.getHost());
                slink.setUrl(url);
                slink.setAlbum(jsonObject.optString("icon"));
                slink.setTitle(jsonObject.optString("name"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tag is set even when parsing failed, so it may carry only the album.
            setTag(slink);
            // If title or description is missing, the title view is hidden and the description
            // view shows whichever is non-empty, preferring the description.
            if (TextUtils.isEmpty(slink.getTitle()) || TextUtils.isEmpty(slink.getDesc())) {
                UiUtilities.setVisibilitySafe(titleView, View.GONE);
                descView.setText(TextUtils.isEmpty(slink.getDesc()) ? slink.getTitle() : slink.getDesc());
            } else {
                UiUtilities.setVisibilitySafe(titleView, View.VISIBLE);
                UiUtilities.setVisibilitySafe(descView, View.VISIBLE);
                titleView.setText(slink.getTitle());
                descView.setText(slink.getDesc());
            }
            PAImage.getInstance(context).loadImageUrl(slink.getAlbum(), imageConfig, albumView);
        }
    }
}
