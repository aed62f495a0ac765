package com.garnonia.mo.client.module.mologin.listener;

/**
 * 短信验证码校验
 *
 */
public interface SmsCodeValidateListener {

    /**
     * 短信验证码校验
     * @param isSuccess  true 成功， false 失败
     * @param state   状态
     */
    void onSmsCodeValidateFinish(boolean isSuccess, int state);
}
