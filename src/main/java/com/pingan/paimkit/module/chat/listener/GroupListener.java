package com.pingan.paimkit.module.chat.listener;

import com.pingan.paimkit.module.chat.bean.ChatProcessResult;

/**
 * Result of a group or chat-setting action; the int is the action code.
 */
public interface GroupListener {

    void onExecuteSuccess(int actionType);

    void onExecuteError(int actionType, ChatProcessResult result);
}
