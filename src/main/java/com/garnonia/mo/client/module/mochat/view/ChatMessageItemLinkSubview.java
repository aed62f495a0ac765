/*
 * A link row view that looks up its title text and image children once, after inflation. setTitle
 * and setTextColor write to the text child, and getImageView exposes the image so callers can load
 * a picture into it.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;

/**
 * 自定义聊天main_chat_link页面布局控件
 *
 */
public class ChatMessageItemLinkSubview extends LinearLayout {

    private ImageView albumView;
    private TextView titleView;

    public ChatMessageItemLinkSubview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The fields stay null until inflation finishes, so setTitle, setTextColor and
        // getImageView are only usable after this method has run.
        titleView = (TextView) findViewById(R.id.link_sub_text);
        albumView = (ImageView) findViewById(R.id.link_sub_image);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public ImageView getImageView() {
        return albumView;
    }
    public void setTextColor(int color){
        titleView.setTextColor(color);
    }


}
