/*
 * Wraps the login module's HTTP calls in a process-wide singleton: each public method fills a
 * request bean, hands it to a new LoginHttpManager, and turns the response given to an
 * HttpSimpleListener into one callback on one of the listener interfaces. Most handlers apply two
 * gates, an HTTP state of 200 and then a JSON "code" of 200, and report either the server code or
 * the fallback 1111 when the response is missing, empty or unparsable. Registration, password
 * login and SMS-code login share loginResultProcess. On success it caches the result bean to disk,
 * hands cookies to MoCookieManager, and calls MLinkUtils.MDMInit and PMLoginManager.resultProcess
 * before notifying the caller.
 */
package com.garnonia.mo.client.module.mologin.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lansalix.pingan.MLinkUtils;
import com.garnonia.lib.commutils.CommMD5Util;
import com.garnonia.mo.client.module.mologin.bean.AboutPasswordBean;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.bean.LoginRequestBean;
import com.garnonia.mo.client.module.mologin.bean.LoginResultInfoBean;
import com.garnonia.mo.client.module.mologin.bean.PasswordStateBean;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.listener.ForgetPasswordListener;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.listener.QueryPasswordStateListener;
import com.garnonia.mo.client.module.mologin.listener.RegisterOrLoginResultListener;
import com.garnonia.mo.client.module.mologin.listener.SetPasswordListener;
import com.garnonia.mo.client.module.mologin.listener.SmsCodeValidateListener;
import com.garnonia.mo.client.module.mologin.volleyhttpmanager.LoginHttpManager;
import com.garnonia.mo.client.module.moworkmain.httpmanger.MoCookieManager;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.garnonia.mo.client.commons.utils.ComDiskCacheUtil;
import com.pingan.paimkit.module.login.manager.PMLoginManager;
import com.pingan.mo.volley.okHttp.OkCookieManager;

import org.json.JSONObject;

public class LoginPresenter {

    private static String TAG = LoginPresenter.class.getSimpleName();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads; remove() resets it, so the next getInstance builds a new one.
     */
    private static volatile LoginPresenter mPresenter;
    /**
     * Prefix for disk-cache keys; the identifier is appended, so "5551234" is stored under
     * "login_result_5551234".
     */
    private static final String KEY_LOGIN_RESULT = "login_result_";

    private LoginPresenter() {

    }

    /**
     * The outer null check skips locking once the instance exists; the inner check inside the
     * class lock stops two threads that both saw null from creating two presenters.
     */
    public static LoginPresenter getInstance() {
        if (mPresenter == null) {
            synchronized (LoginPresenter.class) {
                if (mPresenter == null) {
                    mPresenter = new LoginPresenter();
                }
            }
        }
        return mPresenter;
    }

    /**
     * 保存登入结果
     * @param mobilephone
     * @param resultBean
     */
    public void saveLoginResult(String mobilephone, RegisterOrLoginResultBean resultBean) {
        // Overwrites any earlier entry for the same key. loginResultProcess passes the username
        // from the response body, so later lookups must use that same string; a null argument
        // yields the key "login_result_null".
        ComDiskCacheUtil.addCache(KEY_LOGIN_RESULT + mobilephone, resultBean);
    }

    /**
     * 获取登入结果
     * @param mobilephone
     * @return
     */
    public RegisterOrLoginResultBean getLoginResult(String mobilephone) {
        // The cast throws ClassCastException if something other than a RegisterOrLoginResultBean
        // was cached under this key.
        return (RegisterOrLoginResultBean) ComDiskCacheUtil.getCache(KEY_LOGIN_RESULT + mobilephone);
    }

    /**
     * 获取短信验证码
     * @param mobilephone 手机号
     * @param smsType
     * @param listener
     */
    public void getOtpValidateCode(String mobilephone, int smsType, final GetOtpSmsCodeListener listener) {
        LoginRequestBean loginRequestBean = new LoginRequestBean();
        loginRequestBean.mobilephone = mobilephone;
        // smsType travels as a string, so 2 is sent as "2"; otpValidateCode takes smsType already
        // as a String.
        loginRequestBean.smsType = Integer.toString(smsType);

        // A new LoginHttpManager is made for each request; no manager is reused between calls.
        LoginHttpManager httpManager = new LoginHttpManager();
        httpManager.getOtpValidateCode(loginRequestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
                try {
                    // First gate: the transport must report state 200 and be an
                    // HttpActionResponse, whose payload is read as a String. Any other response
                    // skips to the 1111 fallback below.
                    if (httpResponse != null && 200 == httpResponse.getStateCode() && httpResponse instanceof HttpActionResponse) {
                        HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
                        String realData = (String) actionResponse.getResponseData();
                        if (!TextUtils.isEmpty(realData)) {
                            JSONObject jsonObject = new JSONObject(realData);
                            // optInt yields 0 when "code" is absent or not numeric, so a body
                            // without it is reported as failure with code 0; {"code":500} is
                            // reported as false with 500.
                            int code = jsonObject.optInt("code");
                            if (200 == code) {
                                Gson gson = new Gson();
                                LoginForOtpCodeBean resultBean = gson.fromJson(realData, LoginForOtpCodeBean.class);
                                // Success also needs a non-empty body.smsValidCode. A 200 reply
                                // without it is reported as failure with code 200, together with
                                // the parsed bean, so the caller can still inspect it.
                                if (resultBean != null && resultBean.body != null && !TextUtils.isEmpty(resultBean.body.smsValidCode)) {
                                    if (listener != null) {
                                        // The code is handed over as an int: "012345" arrives as
                                        // 12345, and a non-numeric value throws
                                        // NumberFormatException, which the catch turns into false
                                        // with 1111.
                                        listener.onGetSmsCodeFinish(true, Integer.parseInt(resultBean.body.smsValidCode), resultBean);
                                        return;
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onGetSmsCodeFinish(false, code, resultBean);
                                        return;
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onGetSmsCodeFinish(false, code, null);
                                    return;
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when no earlier branch returned: bad transport state, empty payload, a
                // caught exception, or a null listener, in which case nothing is called here
                // either.
                if (listener != null) {
                    listener.onGetSmsCodeFinish(false, 1111, null);
                }
            }
        });
    }

    /**
     * 短信验证码校验
     * @param mobilephone
     * @param smsValidCode
     * @param smsType
     * @param listener
     */
    public void otpValidateCode(String mobilephone, String smsValidCode, String smsType, final SmsCodeValidateListener listener) {
        LoginRequestBean loginRequestBean = new LoginRequestBean();
        loginRequestBean.mobilephone = mobilephone;
        loginRequestBean.smsValidCode = smsValidCode;
        loginRequestBean.smsType = smsType;

        LoginHttpManager httpManager = new LoginHttpManager();
        httpManager.otpValidateCode(loginRequestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
                try {
                    // Same two-stage check as getOtpValidateCode; on a JSON code of 200 only
                    // success is reported, with the literal 200, and no body fields are read.
                    if (httpResponse != null && 200 == httpResponse.getStateCode() && httpResponse instanceof HttpActionResponse) {
                        HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
                        String realData = (String) actionResponse.getResponseData();
                        if (!TextUtils.isEmpty(realData)) {
                            JSONObject jsonObject = new JSONObject(realData);
                            int code = jsonObject.optInt("code");
                            if (200 == code) {
                                if (listener != null) {
                                    listener.onSmsCodeValidateFinish(true, 200);
                                    return;
                                }
                            } else {
                                if (listener != null) {
                                    listener.onSmsCodeValidateFinish(false, code);
                                    return;
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onSmsCodeValidateFinish(false, 1111);
                }
            }
        });
    }

    /**
     * 注册账号
     * @param mobilephone
     * @param password
     * @param smsValidCode
     * @param listener
     */
    public void register(String mobilephone, String password, String smsValidCode, String companyName,
                         String createUser,final RegisterOrLoginResultListener listener) {
        LoginRequestBean loginRequestBean = new LoginRequestBean();
        loginRequestBean.mobilephone = mobilephone;
        // A null or empty password is left out of the request instead of being hashed; otherwise
        // only the CommMD5Util digest is sent, not the typed text.
        if (!TextUtils.isEmpty(password)) {
            String encryPassstr = CommMD5Util.getMD5String(password);
            loginRequestBean.password = encryPassstr;
        }
        loginRequestBean.smsValidCode = smsValidCode;
        loginRequestBean.companyName = companyName;
        loginRequestBean.createUser = createUser;

        LoginHttpManager httpManager = new LoginHttpManager();
        httpManager.register(loginRequestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
                // Registration reuses the login parser, so a successful registration also caches
                // the result, moves cookies and runs the MDM and IM setup, reported with
                // TYPE_REGISTER.
                loginResultProcess(RegisterOrLoginResultListener.TYPE_REGISTER, httpResponse, listener);
            }
        });
    }

    /**
     * 密码登入，短信验证码登入
     * @param loginType    true ：密码登入；  false： 短信验证码登入
     * @param mobilephone  手机号
     * @param password     密码，短信验证码
     * @param listener
     */
    public void login(boolean loginType, String mobilephone, String password, final RegisterOrLoginResultListener listener) {
        LoginRequestBean loginRequestBean = new LoginRequestBean();
        loginRequestBean.mobilephone = mobilephone;
        // The boolean picks the credential: true hashes the password argument, false sends the
        // same argument unchanged as the SMS code. LoginHttpManager.login receives the flag as
        // well.
        if (loginType) {
            String encryPassstr = CommMD5Util.getMD5String(password);
            loginRequestBean.password = encryPassstr;
        } else {
            loginRequestBean.smsValidCode = password;
        }

        LoginHttpManager httpManager = new LoginHttpManager();
        httpManager.login(loginType, loginRequestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
                // Both login modes report TYPE_LOGIN, so listeners cannot tell password login from
                // SMS login by loginType alone.
                loginResultProcess(RegisterOrLoginResultListener.TYPE_LOGIN, httpResponse, listener);
            }
        });
    }

    /**
     * 短信验证码登入
     * @param mobilephone
     * @param smsValidCode
     * @param listener
     */
    public void otpValidateCodeLogin(String mobilephone, String smsValidCode, final RegisterOrLoginResultListener listener) {
        LoginRequestBean loginRequestBean = new LoginRequestBean();
        loginRequestBean.mobilephone = mobilephone;
        loginRequestBean.smsValidCode = smsValidCode;

        LoginHttpManager httpManager = new LoginHttpManager();
        // Sends the same fields as the SMS branch of login(false, ...), but through a separate
        // LoginHttpManager method.
        httpManager.otpValidateCodeLogin(loginRequestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
                loginResultProcess(RegisterOrLoginResultListener.TYPE_LOGIN, httpResponse, listener);
            }
        });
    }

    /**
     * 登入结果解析。用于 注册与登入
     * @param loginType
     * @param httpResponse
     * @param listener
     */
    private void loginResultProcess(int loginType, final HttpResponse httpResponse, final RegisterOrLoginResultListener listener) {
        // Shared by register, login and otpValidateCodeLogin; loginType only labels the callback
        // and does not change how the reply is parsed.
        try {
            if (httpResponse != null && 200 == httpResponse.getStateCode() && httpResponse instanceof HttpActionResponse) {
                HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
                String realData = (String) actionResponse.getResponseData();
                if (!TextUtils.isEmpty(realData)) {
                    JSONObject jsonObject = new JSONObject(realData);
                    int code = jsonObject.optInt("code");
                    if (200 == code) {
                        Gson gson = new Gson();
                        // Gson maps the whole reply, so body holds the LoginResultInfoBean fields
                        // read below; a 200 reply with no body falls through to the 1111 fallback
                        // rather than reporting success.
                        RegisterOrLoginResultBean resultBean = gson.fromJson(realData, RegisterOrLoginResultBean.class);
                        if (resultBean != null && resultBean.body != null) {

                            LoginResultInfoBean bean = resultBean.body; //登入结果体

                            // 登入时成功，保存登入结果
                            saveLoginResult(bean.getUsername(), resultBean);
                            // 登入应答的cookie交给MoCookieManager
                            MoCookieManager.getInstance().setCookieStore(OkCookieManager.getCookieStore());

                            //登入结果返回后，需要完成工蜂初始化，以及IM初始化工作
                            //工蜂初始化
                            String audotionLoginEnable = "";
                            Context context = AppGlobal.getInstance().getApplicationContext();
                            MLinkUtils.MDMInit(bean.getUsername(),audotionLoginEnable,context);

                            //IM登录密钥处理
                            PMLoginManager loginManager = PMLoginManager.getInstance();
                            // Passes every session field from the response body, in this fixed
                            // argument order, to PMLoginManager.resultProcess.
                            loginManager.resultProcess(bean.getUsername(),bean.getAccesstoken(),bean.getLoginsession(),
                                    bean.getEncryptkey(),bean.getRandom(),bean.isPull(),bean.getSysts(),bean.getTicket(),bean.getMapOfv());

                            // The listener hears of success only after the cache, cookie, MDM and
                            // IM steps above have all returned without throwing.
                            if (listener != null) {
                                listener.onRegisterOrLoginFinish(loginType, true, 200, resultBean, null);
                                return;
                            }
                        }
                    } else {
                        // On a non-200 code the server's "message" text is forwarded; optString
                        // gives an empty string when it is missing, and the result bean is null.
                        String errMsg = jsonObject.optString("message");
                        if (listener != null) {
                            listener.onRegisterOrLoginFinish(loginType, false, code, null, errMsg);
                            return;
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback for transport failures, empty payloads, exceptions and a 200 reply without a
        // body; errorMsg is null here, unlike in the non-200 branch.
        if (listener != null) {
            listener.onRegisterOrLoginFinish(loginType, false, 1111, null, null);
        }
    }

    /**
     * 查询密码设置状态
     * @param mobilephone
     * @param listener
     */
    public void queryPasswordState(String mobilephone, final QueryPasswordStateListener listener) {
        AboutPasswordBean loginRequestBean = new AboutPasswordBean();
        loginRequestBean.mobilephone = mobilephone;

        LoginHttpManager httpManager = new LoginHttpManager();
        httpManager.queryPasswordState(loginRequestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
                try {
                    if (httpResponse != null && 200 == httpResponse.getStateCode() && httpResponse instanceof HttpActionResponse) {
                        HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
                        String realData = (String) actionResponse.getResponseData();
                        if (!TextUtils.isEmpty(realData)) {
                            JSONObject jsonObject = new JSONObject(realData);
                            int code = jsonObject.optInt("code");
                            if (200 == code) {
                                Gson gson = new Gson();
                                // A 200 reply is parsed into PasswordStateBean, and
                                // body.setPwdCode is reported as the state; if body is missing,
                                // the method falls through to false with 1111.
                                PasswordStateBean stateBean = gson.fromJson(realData, PasswordStateBean.class);
                                if (stateBean != null && stateBean.body != null) {
                                    if (listener != null) {
                                        listener.onPasswordSetStateFinish(true, stateBean.body.setPwdCode);
                                        return;
                                    }
                                }
                            } else {
                                if (listener != null) {
                                    listener.onPasswordSetStateFinish(false, code);
                                    return;
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onPasswordSetStateFinish(false, 1111);
                }
            }
        });
    }

    /**
     * 设置密码
     * @param setPwdType
     * @param mobilephone
     * @param password
     */
    public void updatePassword(String setPwdType, String mobilephone, String password, final SetPasswordListener listener) {
        AboutPasswordBean loginRequestBean = new AboutPasswordBean();
        loginRequestBean.mobilephone = mobilephone;
        // The password is hashed with CommMD5Util before sending, as in forgetPassword and
        // password login; setPwdType is passed through as given.
        String encrypstr = CommMD5Util.getMD5String(password);
        loginRequestBean.password = encrypstr;
        loginRequestBean.setPwdType = setPwdType;

        LoginHttpManager httpManager = new LoginHttpManager();
        httpManager.updatePasswordState(loginRequestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
                try {
                    if (httpResponse != null && 200 == httpResponse.getStateCode() && httpResponse instanceof HttpActionResponse) {
                        HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
                        String realData = (String) actionResponse.getResponseData();
                        if (!TextUtils.isEmpty(realData)) {
                            JSONObject jsonObject = new JSONObject(realData);
                            int code = jsonObject.optInt("code");
                            // Here isSuccess is true whenever a non-empty payload was parsed,
                            // whatever its JSON code; the code itself arrives as the state
                            // argument, so callers must compare it with 200.
                            if (listener != null) {
                                listener.onsetOrReSetPasswordFinish(true, code);
                                return;
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onsetOrReSetPasswordFinish(false, 1111);
                }
            }
        });
    }

    /**
     * 忘记密码
     * @param mobilephone
     * @param password
     * @param smsValidCode
     * @param listener
     */
    public void forgetPassword(String mobilephone, String password, String smsValidCode, final ForgetPasswordListener listener) {
        AboutPasswordBean loginRequestBean = new AboutPasswordBean();
        loginRequestBean.mobilephone = mobilephone;
        // The password is hashed unconditionally here, with no emptiness check like the one in
        // register.
        String encrypstr = CommMD5Util.getMD5String(password);
        loginRequestBean.password = encrypstr;
        loginRequestBean.smsValidCode = smsValidCode;

        LoginHttpManager httpManager = new LoginHttpManager();
        httpManager.forgetPassword(loginRequestBean, new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse httpResponse) {
                try {
                    if (httpResponse != null && 200 == httpResponse.getStateCode() && httpResponse instanceof HttpActionResponse) {
                        HttpActionResponse actionResponse = (HttpActionResponse) httpResponse;
                        String realData = (String) actionResponse.getResponseData();
                        if (!TextUtils.isEmpty(realData)) {
                            JSONObject jsonObject = new JSONObject(realData);
                            int code = jsonObject.optInt("code");
                            // Success is reported with the literal 200 and failure with the
                            // server's JSON code, both through
                            // ForgetPasswordListener.onRegisterFinish.
                            if (200 == code) {
                                if (listener != null) {
                                    listener.onRegisterFinish(true, 200);
                                    return;
                                }
                            } else {
                                if (listener != null) {
                                    listener.onRegisterFinish(false, code);
                                    return;
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onRegisterFinish(false, 1111);
                }
            }
        });
    }

    /**
     * 清除引用
     */
    public static void remove() {
        // Clears only the static reference; a caller still holding the old presenter keeps using
        // it, and the next getInstance builds a fresh one.
        mPresenter = null;
    }


}
