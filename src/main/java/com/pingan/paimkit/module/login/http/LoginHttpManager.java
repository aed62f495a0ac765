package com.pingan.paimkit.module.login.http;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpJSONObject;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.utils.DesecbUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.HashMap;

/**
 * The kit's login requests: login (or registration) with a third party's account
 * (UserLoginHost + RegisterFromThirdUrl) and logout (UserHost + LogoutUrl).
 */
public class LoginHttpManager {

    /** Key of the body of a plain HTTP login, which LoginProcessing decrypts with the same key. */
    private static final String LOGIN_3DES_KEY = "YOUR_3DES_KEY";

    private HttpJSONObject createLoginParams(String username, String password, String loginType,
                                             String externId, String appKey) {
        HttpJSONObject json = new HttpJSONObject();
        json.put("username", username);
        json.put("password", password);
        json.put("loginType", loginType);
        json.put("externId", externId);
        json.put("appKey", appKey);
        json.put("resource", "android");
        return json;
    }

    private String getLoginUrl() {
        return IMHostManager.getInstance().getUserLoginHost() + PAConfig.getConfig("RegisterFromThirdUrl");
    }

    /**
     * Over HTTPS: the parameters as JSON.
     */
    public void loginOrRegisterByJson(String username, String password, String loginType, String externId,
                                      String appKey, HttpSimpleListener listener) {
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Content-Type", "application/json");
        HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", getLoginUrl(), headers, listener, 100, 100,
                createLoginParams(username, password, loginType, externId, appKey), null);
    }

    /**
     * Over plain HTTP: the JSON parameters encrypted with 3DES.
     */
    public void loginOrRegisterByByte(String username, String password, String loginType, String externId,
                                      String appKey, HttpSimpleListener listener) {
        byte[] body;
        try {
            body = DesecbUtil.encryptThreeDESECB(createLoginParams(username, password, loginType, externId, appKey).toString(),
                    LOGIN_3DES_KEY);
        } catch (Exception e) {
            body = new byte[0];
        }
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Content-Type", "application/octet-stream");
        HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", getLoginUrl(), headers, listener, 100, 100, body, null);
    }

    /**
     * Ends the user's session on the server. The request (token and name) is built at once; the
     * reply comes to listener.
     */
    public void logoutUser(HttpSimpleListener listener) {
        HttpJSONObject json = new HttpJSONObject();
        json.put("username", PMDataManager.getInstance().getUsername());
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Content-Type", "application/json");
        HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST",
                IMHostManager.getInstance().getUserHost() + PAConfig.getConfig("LogoutUrl"), headers, listener, 100, 100, json, null);
    }
}
