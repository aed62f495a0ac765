package com.pingan.paimkit.module.chat.listener;

import com.pingan.paimkit.module.chat.bean.ChatProcessResult;

/**
 * Result of a public account action; the int is the action code.
 */
public interface PublicAccountListener {

    void onExecuteSuccess(int actionType);

    void onExecuteError(int actionType, ChatProcessResult result);
}
