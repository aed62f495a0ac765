package com.garnonia.mo.client.module.mologin.listener;

import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;

/**
 * 获取短信验证码
 *
 */
public interface GetOtpSmsCodeListener {

    /**
     * 获取短信验证码
     * @param isSuccess  true 成功， false 失败
     * @param smsCode  验证码，失败时为错误码
     * @param loginResultBean
     */
    void onGetSmsCodeFinish(boolean isSuccess, int smsCode, LoginForOtpCodeBean loginResultBean);
}
