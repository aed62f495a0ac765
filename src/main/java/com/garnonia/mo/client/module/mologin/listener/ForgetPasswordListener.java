package com.garnonia.mo.client.module.mologin.listener;

/**
 * 忘记或设置
 *
 */
public interface ForgetPasswordListener {

    /**
     * 忘记密码或设置密码
     * @param isSuccess  true 成功， false 失败
     * @param state  状态值。 200--请求成功
     */
    void onRegisterFinish(boolean isSuccess, int state);
}
