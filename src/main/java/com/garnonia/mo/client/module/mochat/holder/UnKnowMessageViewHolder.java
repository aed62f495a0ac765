/*
 * Fallback view for message types the app has no dedicated holder for. onBind shows the message's
 * own content when it is a ChatMessageUnknow with non-empty content, and otherwise shows a generic
 * string resource. Touch handling follows the text holder: a press stores the event and highlights
 * the container, and a long press opens the menu, but a double tap does nothing. Both menus offer
 * Delete only.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.view.linkify.LinkifyTextView;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageUnknow;

import java.util.ArrayList;
import java.util.List;

/**
 * 未知消息类型ViewHolder
 */
public class UnKnowMessageViewHolder extends MessageViewHolder {

    /**
     * Found once in initView and reused for every message bound to this holder.
     */
    private LinkifyTextView mTVMsgContent;

    public UnKnowMessageViewHolder(Context context, View emptyView, ChatSessionDecorator chatSessionDecorator) {
        super(context, emptyView, chatSessionDecorator);
        initView(emptyView);
    }

    private void initView(View emptyView) {
        mTVMsgContent = emptyView.findViewById(R.id.tv_msg_content);

        mTVMsgContent.setOnTouchListener(new LinkifyTextView.onTouchListener() {
            @Override
            public void onActionUp() {
                message_container.setPressed(false);
            }

            @Override
            public void onActionDown(MotionEvent e) {
                // Stored so the long-press listener can open the menu from this press, while the
                // container shows the pressed state until onActionUp.
                pressEvent = e;
                message_container.setPressed(true);
            }

            // Left empty, so a double tap opens no detail screen, unlike in the text holder.
            @Override
            public void onDoubleClick() {
            }
        });

        mTVMsgContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long click unconsumed.
                showLongClickMenu(pressEvent);
                return false;
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.gaizao_chat_message_item_textview;
    }

    @Override
    public void onBind(BaseChatMessage message) {
        if (message != null) {
            // setMinWidth takes pixels, so this is 30px whatever the screen density.
            mTVMsgContent.setMinWidth(30);
            // Clearing first stops text from a previously bound message from staying when this
            // message has none.
            mTVMsgContent.setText("");
            if (message instanceof ChatMessageUnknow) {
                ChatMessageUnknow chatUnknow = (ChatMessageUnknow) message;
                if (!TextUtil.isEmpty(chatUnknow.getMsgContent())) {
                    mTVMsgContent.setText(chatUnknow.getMsgContent());
                }
            }
            // The check runs on the view's text, so it covers both a message that is not a
            // ChatMessageUnknow and one whose content is empty. Either way the generic
            // unknown-message string is shown.
            if(TextUtil.isEmpty(mTVMsgContent.getText().toString())){
                mTVMsgContent.setText(mContext.getResources().getString(R.string.chat_message_item_unknow));
            }
        }
    }

    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        List<LongClickMenu> menuList = new ArrayList<>();
        menuList.add(new LongClickMenuDelete());
        return menuList;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        List<LongClickMenu> menuList = new ArrayList<>();
        menuList.add(new LongClickMenuDelete());
        return menuList;
    }
}
