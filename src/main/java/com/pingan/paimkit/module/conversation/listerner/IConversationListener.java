package com.pingan.paimkit.module.conversation.listerner;

/**
 * Told by PMConversationManager of changes to the conversation list.
 */
public interface IConversationListener {

    void onUpdate();

    void onReceive(String id);

    void onUpdateForCommand(String fromId, String command, Object data);

    void onTodoNotifyReceive();
}
