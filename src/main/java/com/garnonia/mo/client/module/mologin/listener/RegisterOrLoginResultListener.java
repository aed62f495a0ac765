package com.garnonia.mo.client.module.mologin.listener;

import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;

/**
 * 用户注册或登入
 *
 */
public interface RegisterOrLoginResultListener {

    int TYPE_REGISTER = 0;  // 注册
    int TYPE_LOGIN = 1;    // 短信验证码登入，密码登入

    /**
     * 注册或登入
     * @param loginType   TYPE_REGISTER ，注册； TYPE_LOGIN ，登入
     * @param isSuccess  true 成功， false 失败
     * @param code  状态码
     * @param resultBean   登入结果
     * @param errorMsg    错误消息
     */
    void onRegisterOrLoginFinish(int loginType, boolean isSuccess, int code, RegisterOrLoginResultBean resultBean, String errorMsg);

}
