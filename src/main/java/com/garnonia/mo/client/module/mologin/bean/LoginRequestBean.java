/*
 * Request parameters for registration and login, with the SMS type codes as constants. Field
 * initializers set usersource and resource first. The constructor then reads the application
 * context from AppGlobal to fill in appVersion and deviceid. The caller fills in the remaining
 * public fields.
 */
package com.garnonia.mo.client.module.mologin.bean;

import android.content.Context;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.PAConfig;
import com.pingan.mo.volley.volley.base.BaseData;
import com.garnonia.mo.client.commons.utils.CommDeviceUtil;

/**
 * 注册或登录网络请求参数实体
 */
public class LoginRequestBean extends BaseData{


    /**
     * 登录：1
     */
    public static final int SMS_TYPE_LOGIN = 1;

    /**
     * 注册：2
     */
    public static final int SMS_TYPE_REGISTER = 2;

    /**
     * 其他：3
     */
    public static final int SMS_TYPE_OTHER = 3;

    /**
     * 找回密码：4
     */
    public static final int SMS_TYPE_FORGET_PASSWORD = 4;

    /**
     * 隐身退出后弹出对话框的发短信类型：5
     */
    public static final int SMS_TYPE_QUIT = 5;

    /**
     * 解散群忘记密码发验证码 类型 6
     */
    public static final int SMS_TYPE_DISMISS = 6;

    /**
     * 退出公司忘记密码发验证码 类型 7
     */
    public static final int SMS_TYPE_REBOND = 7;

    /**
     * 设置-账号安全-绑定手机 类型8
     */
    public static final int SMS_TYPE_SAVE_REBOND = 8;

    public String username;

    public String mobilephone;

    public String smsValidCode;

    public String password;

    public String key;

    public String v;
    public String smsType;
    public String createUser;

    /**
     * Read once from the SOURCESYS config entry when the object is built.
     */
    private String usersource  = PAConfig.getConfig("SOURCESYS");
    public String resource ="android";
    public String appVersion;

    /**
     * 企业名称
     */
    public String companyName;
    /**
     * 当前设备识别码
     */
   public String deviceid;

    public LoginRequestBean() {
        Context context = AppGlobal.getInstance().getApplicationContext();
        appVersion = CommDeviceUtil.getClientVersion(context);
        // If the device id lookup throws, the trace is printed and deviceid stays null, while
        // construction still succeeds.
        try {
            deviceid = CommDeviceUtil.getDeviceId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
