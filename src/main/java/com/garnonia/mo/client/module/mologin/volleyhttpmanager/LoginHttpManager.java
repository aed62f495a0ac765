/*
 * Builds and sends the login module's HTTP calls: requesting and checking OTP codes, registering,
 * logging in by account or OTP, and querying, setting or resetting a password. Each endpoint URL
 * is a host from IMHostManager joined with a path read from PAConfig, and is fixed once when the
 * class loads. Every public method follows one pattern. It creates a POST HttpActionRequestEx for
 * its URL, sets a transfer type and the bean's payload, and attaches a main-looper Handler and the
 * caller's listener. It then hands the request to the inherited mVolleyMethodImpl for asynchronous
 * sending. releaseRequest passes all nine endpoint URLs to the shared VolleyMethod for removal.
 */
package com.garnonia.mo.client.module.mologin.volleyhttpmanager;

import android.os.Handler;
import android.os.Looper;

import com.garnonia.mo.client.module.mologin.bean.AboutPasswordBean;
import com.garnonia.mo.client.module.mologin.bean.LoginRequestBean;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

public class LoginHttpManager extends BaseHttpManager {

    // 登录
    private static final String USER_LOGIN_HOST = IMHostManager.getInstance().getUserLoginHost();
    // 用户数据
    private static final String USER_HOST = IMHostManager.getInstance().getUserHost();
    // 发送短信请求连接
    private static final String URL_FOR_OTP_VALIDATE_CODE = USER_LOGIN_HOST
            + PAConfig.getConfig("login_for_get_otp_code");

    // 用户注册
    private static final String URL_FOR_USER_REGISTER = USER_LOGIN_HOST + PAConfig.getConfig("login_for_otp_register");
    // 用户otp登陆
    private static final String URL_FOR_OTP_LOGIN = USER_LOGIN_HOST + PAConfig.getConfig("login_for_otp");
    // 用户帐号密码登录
    private static final String URL_FOR_ACCOUNT_LOGIN = USER_LOGIN_HOST + PAConfig.getConfig("login_for_account");

    /**
     * 用户Opt验证码登录
     */
    private static final String URL_FOR_OTP_VALIDATE_LOGIN = USER_LOGIN_HOST
            + PAConfig.getConfig("login_for_otp_login");

    /**
     * 查询是否设置密码
     */
    private static final String URL_FOR_QUERY_PASSWORD_STATE = USER_HOST
            + PAConfig.getConfig("login_for_password_state");

    /**
     * 首次设置密码
     */
    private static final String URL_FOR_UPDATE_PASSWORD_STATE = USER_HOST
            + PAConfig.getConfig("login_for_set_password");
    /**
     * 忘记密码
     */
    private static final String URL_FOR_FORGET_PASSWORD = USER_LOGIN_HOST
            + PAConfig.getConfig("login_for_forget_password");

    /**
     * OTP验证
     */
    private static final String URL_FOR_OTP_CODE_VALIDATE = USER_LOGIN_HOST
            + PAConfig.getConfig("login_for_validate_code");

    /**
     * 获取验证码
     */
    public void getOtpValidateCode(LoginRequestBean bean, HttpSimpleListener requestlistener) {
        // POST to the OTP-code endpoint with the body from bean.toJson(). Transfer type 100 is the
        // value shared by every method here except updatePasswordState.
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                URL_FOR_OTP_VALIDATE_CODE);

        httpActionRequest.setDataTransfersType(100);
        httpActionRequest.setParamData(bean.toJson());
        // A fresh Handler bound to the main looper, the thread that runs UI code, is given to the
        // request together with the caller's listener. The send is asynchronous, so this method
        // returns no result and outcomes go to the listener.
        Handler handler = new Handler(Looper.getMainLooper());
        httpActionRequest.setHandler(handler);
        httpActionRequest.setHttpListener(requestlistener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequest);

    }

    /**
     * 注册
     */
    public void register(LoginRequestBean bean, HttpSimpleListener requestlistener) {
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST", URL_FOR_USER_REGISTER);

        httpActionRequest.setDataTransfersType(100);
        // Unlike the other calls, register sets its param data from bean.getMap() rather than
        // bean.toJson().
        httpActionRequest.setParamData(bean.getMap());
        Handler handler = new Handler(Looper.getMainLooper());
        httpActionRequest.setHandler(handler);
        httpActionRequest.setHttpListener(requestlistener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequest);
    }

    /**
     * 登录，根据用户登录方式，使用相应的登录接口
     *
     * @param isAccountLogin 用户登录方式是否采用账号密码登录
     */
    public void login(boolean isAccountLogin, LoginRequestBean bean, HttpSimpleListener requestlistener) {
        // The endpoint is chosen by login mode: true posts to URL_FOR_ACCOUNT_LOGIN and false to
        // URL_FOR_OTP_LOGIN. The body and the sending are the same either way.
        String url = isAccountLogin ? URL_FOR_ACCOUNT_LOGIN : URL_FOR_OTP_LOGIN;
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST", url);

        httpActionRequest.setDataTransfersType(100);
        httpActionRequest.setParamData(bean.toJson());
        Handler handler = new Handler(Looper.getMainLooper());
        httpActionRequest.setHandler(handler);
        httpActionRequest.setHttpListener(requestlistener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequest);
    }

    /**
     * OTP 验证码登录
     */
    public void otpValidateCodeLogin(LoginRequestBean bean, HttpSimpleListener requestlistener) {
        // Posts to the OTP-login endpoint, a different URL from URL_FOR_OTP_LOGIN, which
        // login(false, ...) uses.
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                URL_FOR_OTP_VALIDATE_LOGIN);

        httpActionRequest.setDataTransfersType(100);
        httpActionRequest.setParamData(bean.toJson());
        Handler handler = new Handler(Looper.getMainLooper());
        httpActionRequest.setHandler(handler);
        httpActionRequest.setHttpListener(requestlistener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequest);
    }

    /**
     * OTP验证
     */
    public void otpValidateCode(LoginRequestBean bean, HttpSimpleListener requestlistener) {
        // Same request setup as getOtpValidateCode; only the target URL differs.
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                URL_FOR_OTP_CODE_VALIDATE);

        httpActionRequest.setDataTransfersType(100);
        httpActionRequest.setParamData(bean.toJson());
        Handler handler = new Handler(Looper.getMainLooper());
        httpActionRequest.setHandler(handler);
        httpActionRequest.setHttpListener(requestlistener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequest);
    }

    /**
     * 查询是否设置密码
     */
    public void queryPasswordState(AboutPasswordBean bean, HttpSimpleListener requestlistener) {
        // Takes an AboutPasswordBean rather than a LoginRequestBean and posts it to the
        // password-state endpoint on USER_HOST.
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                URL_FOR_QUERY_PASSWORD_STATE);

        httpActionRequest.setDataTransfersType(100);
        httpActionRequest.setParamData(bean.toJson());
        Handler handler = new Handler(Looper.getMainLooper());
        httpActionRequest.setHandler(handler);
        httpActionRequest.setHttpListener(requestlistener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequest);
    }

    /**
     * 首次设置密码
     */
    public void updatePasswordState(AboutPasswordBean bean, HttpSimpleListener requestlistener) {
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST",
                URL_FOR_UPDATE_PASSWORD_STATE);
        // The only request in this class with transfer type 300; all the others use 100.
        httpActionRequest.setDataTransfersType(300);
        httpActionRequest.setParamData(bean.toJson());
        Handler handler = new Handler(Looper.getMainLooper());
        httpActionRequest.setHandler(handler);
        httpActionRequest.setHttpListener(requestlistener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequest);
    }

    /**
     * 忘记密码
     */
    public void forgetPassword(AboutPasswordBean bean, HttpSimpleListener requestlistener) {
        // Goes to USER_LOGIN_HOST, unlike the other two AboutPasswordBean calls, which use
        // USER_HOST.
        HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST", URL_FOR_FORGET_PASSWORD);

        httpActionRequest.setDataTransfersType(100);
        httpActionRequest.setParamData(bean.toJson());
        Handler handler = new Handler(Looper.getMainLooper());
        httpActionRequest.setHandler(handler);
        httpActionRequest.setHttpListener(requestlistener);
        mVolleyMethodImpl.sendAsyncHttpRequest(httpActionRequest);
    }

    /**
     * Passes each of the nine endpoint URLs to the shared VolleyMethod instance's removeRequest.
     * Any endpoint added above must also be listed here, or its requests are left out of this
     * release.
     */
    @Override
    protected void releaseRequest() {
        VolleyMethod.getInstance().removeRequest(URL_FOR_OTP_VALIDATE_CODE);
        VolleyMethod.getInstance().removeRequest(URL_FOR_USER_REGISTER);
        VolleyMethod.getInstance().removeRequest(URL_FOR_OTP_LOGIN);
        VolleyMethod.getInstance().removeRequest(URL_FOR_ACCOUNT_LOGIN);
        VolleyMethod.getInstance().removeRequest(URL_FOR_OTP_VALIDATE_LOGIN);
        VolleyMethod.getInstance().removeRequest(URL_FOR_QUERY_PASSWORD_STATE);
        VolleyMethod.getInstance().removeRequest(URL_FOR_FORGET_PASSWORD);
        VolleyMethod.getInstance().removeRequest(URL_FOR_UPDATE_PASSWORD_STATE);
        VolleyMethod.getInstance().removeRequest(URL_FOR_OTP_CODE_VALIDATE);
    }

}
