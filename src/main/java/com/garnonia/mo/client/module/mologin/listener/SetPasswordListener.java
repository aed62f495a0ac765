package com.garnonia.mo.client.module.mologin.listener;

/**
 * 设置密码
 *
 */
public interface SetPasswordListener {

    /**
     * 设置密码
     * @param isSuccess  true 成功， false 失败
     * @param state
     */
    void onsetOrReSetPasswordFinish(boolean isSuccess, int state);
}
