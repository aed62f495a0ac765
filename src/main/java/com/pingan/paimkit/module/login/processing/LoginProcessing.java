/*
 * Sends a login-or-register request and turns the server reply into a LoginInfoBean and a SyncBean
 * for an OnLoginListener. registerFromThird stores the listener and picks the JSON or the byte
 * request form by PAConfig.isHttpsRequest. The same flag later decides whether the reply body is
 * read as plain bytes or 3DES-decrypted. The object acts as its own HttpSimpleListener, so
 * onHttpFinish hands each reply to doFinishForRSALogin, which reports success or error for HTTP
 * status 200 or -1. logoutUser only forwards to LoginHttpManager with the caller's listener.
 */
package com.pingan.paimkit.module.login.processing;

import android.text.TextUtils;
import android.util.Log;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.PMStringUtil;
import com.pingan.paimkit.module.datasysnc.bean.SyncBean;
import com.pingan.paimkit.module.login.bean.LoginErrorBean;
import com.pingan.paimkit.module.login.bean.LoginInfoBean;
import com.pingan.paimkit.module.login.http.LoginHttpManager;
import com.pingan.core.im.utils.DesecbUtil;
import com.pingan.paimkit.module.login.listener.OnLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆/注册 任务
 *
 */
@Instrumented
public class LoginProcessing implements HttpSimpleListener {

    private LoginHttpManager mHttpManager;
    /**
     * Set by registerFromThird and used by doFinishForRSALogin. A later registerFromThird on the
     * same instance replaces it.
     */
    private OnLoginListener mLoginListener;

    public LoginProcessing() {
        this.mHttpManager = new LoginHttpManager();
    }

    /**
     * 注册
     *
     * @param username  用户名
     * @param password  登录密码
     * @param loginType 登录类型
     * @param externId  外部标识
     * @param appKey    分配给APP的唯一标识
     */
    public void registerFromThird(String username,
                                     String password, String loginType,
                                     String externId, String appKey, OnLoginListener loginListener) {
        // externId is not checked and may be empty. On an early return the listener is never
        // stored, so no callback is made.
        if(PMStringUtil.StringsHasEmpty(username, password, loginType, appKey)){
            return;
        }
        this.mLoginListener = loginListener;
        // doFinishForRSALogin reads this flag again to decide how to decode the reply, so the
        // request and the decoding follow the same mode only while the flag stays unchanged.
        if (PAConfig.isHttpsRequest()) {
            mHttpManager.loginOrRegisterByJson(username, password, loginType, externId, appKey, this);
        } else {
            mHttpManager.loginOrRegisterByByte(username, password, loginType, externId, appKey, this);
        }

    }

    @Override
    public void onHttpFinish(HttpResponse response) {
        doFinishForRSALogin(response);
    }

    public void logoutUser(HttpSimpleListener listener) {
        mHttpManager.logoutUser(listener);
    }

    /**
     * 注册登录返回结果处理<BR>
     * 解析登录信息和同步数据，并通知登录监听
     */
    private void doFinishForRSALogin(HttpResponse response) {
        // The cast expects an HttpActionResponse, and the response data is cast to byte[] in both
        // modes.
        HttpActionResponse mInnerResponse = (HttpActionResponse) response;
        // 登录成功
        if (mInnerResponse.getStateCode() == 200) {
            String content = null;
            try {
                if (PAConfig.isHttpsRequest()) {
                    content = new String((byte[]) mInnerResponse.getResponseData());
                } else {
                    // Non-HTTPS replies are 3DES-ECB decrypted with a fixed key. A failure drops
                    // into the catch, which reports code 10001 with the raw bytes as the message
                    // text.
                    content = DesecbUtil.decryptThreeDESECB((byte[]) mInnerResponse.getResponseData(), "YOUR_3DES_KEY");
                }
                PALog.i("im_login", "登录返回");

            } catch (Exception e) {
                content = new String((byte[]) mInnerResponse.getResponseData());
                LoginErrorBean errorBean = new LoginErrorBean(10001, content);
                PALog.v("im_login", errorBean.toString());
                mLoginListener.onLoginError(errorBean);
                e.printStackTrace();
                return;
            }
            JSONObject mObject;
            try {
                mObject = new JSONObject(content);
                // Both the HTTP status and the JSON code must be 200 for success; a missing code
                // reads as 0 and goes to the else branch.
                int code = mObject.optInt("code");
                if (200 == code) {
                    JSONObject bodyJson = mObject.optJSONObject("body");
                    String username = bodyJson.optString("username");
                    String accesstoken = bodyJson.optString("accesstoken");
                    String encryptkey = bodyJson.optString("encryptkey");
                    String jsession = bodyJson.optString("loginsession");

                    // Each field falls back to its short key when the long key is missing or
                    // empty; for example, a body holding only un and at still yields a username
                    // and an accesstoken.
                    username = TextUtils.isEmpty(username) ? bodyJson.optString("un") : username;
                    accesstoken = TextUtils.isEmpty(accesstoken) ? bodyJson.optString("at") : accesstoken;
                    encryptkey = TextUtils.isEmpty(encryptkey) ? bodyJson.optString("et") : encryptkey;
                    jsession = TextUtils.isEmpty(jsession) ? bodyJson.optString("ls") : jsession;
                    // A missing pull reads as false.
                    Boolean pull = bodyJson.optBoolean("pull");
                    // A missing systs falls back to the device clock.
                    long sysTs = bodyJson.optLong("systs", System.currentTimeMillis());
                    LoginInfoBean loginInfo = new LoginInfoBean(username, accesstoken, jsession,
                            encryptkey, pull, 0, sysTs);
                    // Each k value and cv read from mapOfv default to 0 when absent.
                    JSONObject map = bodyJson.optJSONObject("mapOfv");
                    SyncBean syncBean = new SyncBean();
                    syncBean.setK1(map.optLong("k1"));
                    syncBean.setK2(map.optLong("k2"));
                    syncBean.setK3(map.optLong("k3"));
                    syncBean.setK4(map.optLong("k4"));
                    syncBean.setK5(map.optLong("k5"));
                    long k6 = map.optLong("k6");
                    syncBean.setK6(k6);
                    // k6 and k7 are also stored in preferences under keys suffixed with the
                    // username PMDataManager holds while the reply is parsed, before
                    // onLoginSuccess runs.
                    SharedPreferencesUtil.setValue(PMDataManager.getInstance().getContext(),
                            "name_public_account_sync_k6","key_public_account_sync_k6"+PMDataManager.getInstance().getUsername(), k6);
                    long k7 = map.optLong("k7");
                    SharedPreferencesUtil.setValue(PMDataManager.getInstance().getContext(),
                            "name_public_account_sync_k7","key_public_account_sync_k7"+PMDataManager.getInstance().getUsername(), k7);
                    syncBean.setK7(k7);
                    syncBean.setK8(map.optLong("k8"));
                    syncBean.setK9(map.optLong("k9"));
                    syncBean.setK10(map.optLong("k10"));
                    syncBean.setCv(map.optLong("cv"));
                    PALog.i("sync","loginmap"+map);
                    mLoginListener.onLoginSuccess(loginInfo,syncBean);
                } else {
                    // A server failure is reported as 10003 with the code and message joined by a
                    // colon, for example 401:expired. getString throws when either field is
                    // missing, which lands in the JSONException branch.
                    LoginErrorBean errorBean = new LoginErrorBean(10003, mObject.getString("code") + ":" + mObject.getString("message"));
                    PALog.v("im_login", errorBean.toString());
                    mLoginListener.onLoginError(errorBean);
                }
            } catch (JSONException e) {
                // Reply text that is not valid JSON is reported as 10002.
                LoginErrorBean errorBean = new LoginErrorBean(10002, "解析数据失败");
                mLoginListener.onLoginError(errorBean);
                PALog.v("im_login", errorBean.toString());
                PALog.e("im_login",Log.getStackTraceString(e));
            }

        } else if (mInnerResponse.getStateCode() == -1) {
            LoginErrorBean errorBean = new LoginErrorBean(0, "网络异常");
            mLoginListener.onLoginError(errorBean);
            PALog.v("im_login", errorBean.toString());
        }
    }
}
