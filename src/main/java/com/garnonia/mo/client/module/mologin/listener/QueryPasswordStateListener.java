package com.garnonia.mo.client.module.mologin.listener;

/**
 * 查询账号密码状态
 *
 */
public interface QueryPasswordStateListener {

    /**
     * 查询密码状态
     * @param isSuccess  true 成功， false 失败
     * @param state  密码设置状态码，失败时为错误码
     */
    void onPasswordSetStateFinish(boolean isSuccess, int state);
}
