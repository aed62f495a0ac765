/*
 * Renders the body of a text message inside the reply bubble and wires its gestures. The
 * constructor sizes the LinkifyTextView from TextSizeUtil and registers its callbacks. A press
 * records pressEvent and highlights message_container. A long click passes that event to
 * showLongClickMenu. A double click opens the text full-screen through move2DetailContent.
 * onReplyBind fills the text and sets margins and colour by message direction, while
 * createNormalClickMenu and createChatHistoryMenu build the long-press entries from mChatType and
 * mCurUiMessage held by the base holder.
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
import com.garnonia.mo.client.module.mochat.holder.base.ReplyMessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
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
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到消息为文本消息的view holder 类
 */
public class ReplyTextMessageViewHolder extends ReplyMessageViewHolder {
    /**
     * Shows the message body; it is configured once in the constructor and refilled by every
     * onReplyBind call.
     */
    private LinkifyTextView mTVMsgContent;

    public ReplyTextMessageViewHolder(Context context, View itemView, ChatSessionDecorator sessionDecorator) {
        super(context, itemView, sessionDecorator);
        mTVMsgContent = (LinkifyTextView) itemView.findViewById(R.id.tv_msg_content);
        mTVMsgContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextSizeUtil.getTextSize(context));
        // pressEvent is saved on action down so the later long click can hand that same event to
        // showLongClickMenu; the pressed highlight is cleared again on action up.
        mTVMsgContent.setOnTouchListener(new LinkifyTextView.onTouchListener() {

            @Override
            public void onActionDown(MotionEvent event) {
                pressEvent  = event;
                message_container.setPressed(true);
            }

            @Override
            public void onActionUp() {
                message_container.setPressed(false);
            }

            @Override
            public void onDoubleClick() {
                move2DetailContent();
            }

        });
        mTVMsgContent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // 处理长按事件
                showLongClickMenu(pressEvent);
                // Returning false leaves the long click unconsumed, so the view's default
                // long-press handling can still run after the menu call.
                return false;
            }
        });
    }

    @Override
    public int getReplyContentView() {
        return R.layout.gaizao_chat_message_item_textview;
    }


    @Override
    protected boolean isShowBackground() {
        // Tells the base holder to draw the bubble background behind the text.
        return true;
    }

    @Override
    public void onReplyBind(BaseChatMessage item) {
        // 绑定文本内容
        if(item.getMsgContentType()==MsgContentType.CONTENT_TYPE_TEXT){
            String textContent = ((ChatMessageText) item).getMsgContent().toString();
            TextParserUtils util=new TextParserUtils(mContext);
            mTVMsgContent.setText(util.emojiParser(textContent,util.getExpressionSize()));
        }else{
            mTVMsgContent.setText(mContext.getString(R.string.image_from_pc_text));
        }
        // The parent's existing LayoutParams are edited in place. A sent message gets a 50dp left
        // margin and white text, and a received one gets a 50dp right margin and black text, so
        // the bubble leaves a 50dp gap on the side away from its sender.
        LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) message_parent.getLayoutParams();
        if (item.isSendMessage()) {
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 50);
            layoutParams.rightMargin = DensityUtil.dip2px(mContext, 0);
            mTVMsgContent.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            layoutParams.leftMargin = DensityUtil.dip2px(mContext, 0);
            layoutParams.rightMargin = DensityUtil.dip2px(mContext, 50);
            mTVMsgContent.setTextColor(mContext.getResources().getColor(R.color.black));
        }
    }
    
    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
        // Chat types "private" and "secret" get at most reply, recall and delete. Every other type
        // can also get copy and forward when ModuleChatUtils.isEnableForPCImage allows it, plus
        // More outside search mode and public chats.
        if ("private".equals(mChatType)
                || "secret".equals(mChatType)) {
            // 单聊和密聊
            if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                // Reply is offered only outside search-content mode and public chats, and only for
                // messages isNotFailedMsg accepts.
                menus.add(new LongClickReplay());
            }
            if (enableRecall()) {
                menus.add(new LongClickMenuRecall());
            }
            menus.add(new LongClickMenuDelete());
        } else {
            // 群成员的聊天类型包括自己的
            if (ModuleChatUtils.isEnableForPCImage(mCurUiMessage)) {
                menus.add(new LongClickMenuCopy());
                // Forward is withheld from failed messages even though copy is still offered for
                // them.
                if (isNotFailedMsg()) {
                    menus.add(new LongClickMenuForward());
                }
            }
            if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                menus.add(new LongClickReplay());
            }
            if (enableRecall()) {
                menus.add(new LongClickMenuRecall());
            }
            menus.add(new LongClickMenuDelete());
            if (isNotSearchContentMode() && isNotPublicChat()) {
                menus.add(new LongClickMenuMore());
            }
        }
        return menus;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
        // In chat-history mode copy and forward depend only on isEnableForPCImage, with no
        // failed-message check, and More is always appended.
        if (ModuleChatUtils.isEnableForPCImage(mCurUiMessage)) {
            menus.add(new LongClickMenuCopy());
            menus.add(new LongClickMenuForward());
        }
        menus.add(new LongClickMenuMore());
        return menus;
    }

    /**
     * 放大文本
     */
    private void move2DetailContent() {
        // Only a ChatMessageText has its body passed as the "content" extra to
        // ChatMagnifyTextShowActivity; the instanceof test also rejects null, so a double click on
        // any other message does nothing.
        BaseChatMessage chatMsg=mCurUiMessage;
        if(chatMsg!=null && chatMsg instanceof ChatMessageText){
            String content=((ChatMessageText)chatMsg).getMsgContent().toString();
            Intent i=new Intent(mContext,ChatMagnifyTextShowActivity.class);
            i.putExtra("content", content);
            mContext.startActivity(i);
        }
    }

}
