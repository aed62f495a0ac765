package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnonia.mo.client.module.mochat.view.ChatHistoryTipView;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.util.List;

/**
 * 聊天界面基类: ChatFragment, GroupChatFragment, PublicAccountChatFragment, ChatHistoryFragment
 * and ChatSearchContentFragment extend it. The chat itself (session, message list, bottom bar,
 * tools, drafts, sending) is SearchFragment's; this class adds the hooks its subclasses override.
 */
public abstract class NewAbstractChatFragment extends SearchFragment {

    /**
     * Handler message sent by the session listener when a public account command tip must go.
     */
    protected static final int HANDLER_MSG_HIDE_PUBLIC_COMMAND_TIP = 21;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        // The history entry is only offered where the function menu offers chat history too.
        if (isInflateHistoryView() && ("friends".equals(mChatType) || "room".equals(mChatType))) {
            final ChatHistoryTipView tipView = new ChatHistoryTipView(mContext, null);
            tipView.setConverType(mChatType);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipView.onClick(mUserName, mTitle, mChatType);
                }
            });
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mResizeLayout.addView(tipView, params);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == HANDLER_MSG_HIDE_PUBLIC_COMMAND_TIP) {
            onHidePublicCommandTipView();
        }
    }

    @Override
    public void onUnreadMsgCount(long firstUnreadMsgCst, int unreadCount) {
        super.onUnreadMsgCount(firstUnreadMsgCst, unreadCount);
        showUnreadMsgLocateTips(unreadCount);
    }

    /**
     * Scrolls the list to the message being replied to, if it is loaded.
     */
    public void setSelectionForReply(BaseChatMessage message) {
        List<BaseChatMessage> messages = getChatMessageList();
        int index = messages == null ? -1 : messages.indexOf(message);
        if (index >= 0) {
            mChatMsgAdapter.getLayoutManager().scrollToPositionWithOffset(index, 0);
        }
    }

    @Override
    public void onDestroy() {
        releaseSource();
        super.onDestroy();
    }

    /**
     * 公众号命令提示隐藏
     */
    protected void onHidePublicCommandTipView() {
    }

    /**
     * Whether the chat history entry (ChatHistoryTipView) is shown over the message list.
     */
    protected boolean isInflateHistoryView() {
        return true;
    }

    /**
     * 未读消息定位提示; the loader already starts the list at the first unread message.
     */
    protected void showUnreadMsgLocateTips(int unreadCount) {
    }

    /**
     * Runs first in onDestroy, while the session and views still exist.
     */
    protected void releaseSource() {
    }
}
