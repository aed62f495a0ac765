package com.pingan.paimkit.module.chat.listener;


/**
 * Result of syncing one workbench app: the code, the app id and the message.
 */
public interface WorkbenchPushDataListener {

    void onExecuteSuccess(int code, String appId, String message);

    void onExecuteError(int code, String appId, String message);
}
