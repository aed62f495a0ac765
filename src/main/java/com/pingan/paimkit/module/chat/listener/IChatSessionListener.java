/*
 * Callback contract a chat view implements to follow its session's messages. It covers whole-list
 * update and refresh calls, per-message state, send, receive, delete and recall changes, notices
 * and reply updates, and requests to close popups or tips.
 */
package com.pingan.paimkit.module.chat.listener;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;

/**
 * Told by a chat session (BaseChatSession) of changes to its messages.
 */
public interface IChatSessionListener {

    void onUpdate();

    void onRefresh();

    void onStateUpdate(BaseChatMessage msg);

    void onSendUpdate(BaseChatMessage msg);

    void onReceiveUpdate(BaseChatMessage msg);

    /**
     * Deletes come in two overloads, one by list position and one by the message itself, and an
     * implementer has to handle both.
     */
    void onDeleteUpdate(int index);

    void onDeleteUpdate(BaseChatMessage msg);

    void onChatMessageNotice(ChatMessageNotice msg);

    void onRecallVoiceMsg();

    void onMsgRecall(BaseChatMessage msg);

    void onCancelPopupView();

    void onHidePublicCommandTipView();

    void onReplyMsgUpdate(SourceMessage sourceMsg);
}
