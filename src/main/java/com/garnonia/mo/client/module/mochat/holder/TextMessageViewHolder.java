/*
 * Renders a plain text chat message inside a bubble. The constructor wires the text view's touch,
 * double-tap and long-press callbacks. onBind fills the view with emoji-parsed text and pushes the
 * bubble toward the sender's side with margins, while getBackgroundResource picks the bubble
 * drawable and text colour from the message direction. A finger press stores its MotionEvent in
 * pressEvent, so the later long press can open the menu from that event. A double tap opens the
 * full text in ChatMagnifyTextShowActivity, and the two menu builders decide which long-press
 * actions appear in a live chat and in chat history.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.ChatMagnifyTextShowActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.TextParserUtils;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.mo.client.module.mochat.view.linkify.LinkifyTextView;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuCopy;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickReplay;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本消息展示holder
 */
public class TextMessageViewHolder extends MessageViewHolder {
    /**
     * Looked up once in the constructor and reused for every message bound to this holder.
     */
    private LinkifyTextView mTVMsgContent;

    public TextMessageViewHolder(Context context, View emptyView, ChatSessionDecorator chatSessionDecorator) {
        super(context, emptyView, chatSessionDecorator);
        mTVMsgContent = emptyView.findViewById(R.id.tv_msg_content);
        // Selection is switched off, so a long press reaches the listener below instead of
        // starting text selection.
        mTVMsgContent.setTextIsSelectable(false);
        // The size from TextSizeUtil is applied as raw pixels, not as sp.
        mTVMsgContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtil.getTextSize(context));
        mTVMsgContent.setOnTouchListener(new LinkifyTextView.onTouchListener() {
            @Override
            public void onActionUp() {
                message_container.setPressed(false);
            }

            @Override
            public void onActionDown(MotionEvent e) {
                // The event is kept for the long-press listener. Pressing the container as well
                // highlights the whole bubble while the finger is down, and onActionUp clears it.
                pressEvent = e;
                message_container.setPressed(true);
            }

            @Override
            public void onDoubleClick() {
                move2DetailContent();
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
        return R.layout.gaizao_chat_message_item_simple_textview;
    }

    @Override
    protected boolean isShowBackground() {
        return true;
    }

    @Override
    protected int getBackgroundResource() {
        // Besides choosing the drawable, this also sets the text colour, so it depends on
        // mCurUiMessage already being set. For example, a sent message gets the right-hand bubble
        // with white text, and a received one gets the left-hand bubble with colour 333333.
        int backgroudRes;
        if (mCurUiMessage.isSendMessage()) {
            backgroudRes = R.drawable.bg_chat_item_text_right;
            mTVMsgContent.setTextColor(0xffffffff);
        } else {
            backgroudRes = R.drawable.bg_chat_item_text_left;
            mTVMsgContent.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        return backgroudRes;
    }

    @Override
    public void onBind(BaseChatMessage message) {
        // The cast assumes only ChatMessageText reaches this holder; any other type would throw
        // ClassCastException here.
        String text = ((ChatMessageText) message).getMsgContent().toString();
        TextParserUtils parserUtils = new TextParserUtils(mContext);
        mTVMsgContent.setText(parserUtils.emojiParser(text, parserUtils.getExpressionSize()));

        // The 50dp gap always goes on the side away from the sender. For example, a sent message
        // gets left 50dp and right 0, so it sits on the right.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) message_parent.getLayoutParams();
        if (message.isSendMessage()) {
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 50);
            layoutParams.rightMargin = DensityUtil.dip2px(mContext, 0);
        } else {
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 0);
            layoutParams.rightMargin = DensityUtil.dip2px(mContext, 50);
        }
    }

    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        List<LongClickMenu> menuList = new ArrayList<>();
        if ("private".equals(mChatType) || "secret".equals(mChatType)) {
            if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                menuList.add(new LongClickReplay());
            }
            if (enableRecall()) {
                menuList.add(new LongClickMenuRecall());
            }
            menuList.add(new LongClickMenuDelete());
        } else {
            menuList.add(new LongClickMenuCopy());
            if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                menuList.add(new LongClickReplay());
            }
            if (isNotFailedMsg()) {
                menuList.add(new LongClickMenuForward());
            }
            if (enableRecall()) {
                menuList.add(new LongClickMenuRecall());
            }
            menuList.add(new LongClickMenuDelete());
            if(isNotSearchContentMode()&&isNotPublicChat()) {
                menuList.add(new LongClickMenuMore());
            }
        }
        return menuList;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        List<LongClickMenu> menuList = new ArrayList<>();
        menuList.add(new LongClickMenuCopy());
        menuList.add(new LongClickMenuForward());
        menuList.add(new LongClickMenuMore());
        return menuList;
    }

    private void move2DetailContent() {
        // The null check guards against a double tap that arrives before any message has been
        // bound; the text is handed to the magnify screen under the "content" extra.
        if (mCurUiMessage != null) {
            String text = ((ChatMessageText) mCurUiMessage).getMsgContent().toString();
            Intent intent = new Intent(mContext, ChatMagnifyTextShowActivity.class);
            intent.putExtra("content", text);
            mContext.startActivity(intent);
        }
    }
}
