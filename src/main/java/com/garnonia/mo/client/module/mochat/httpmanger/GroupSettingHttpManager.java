/*
 * Sends synchronous POST requests to the chat host. One fetches group details and parses them into
 * GroupDetailedResult; the other two return the reply body as text for a given path and request
 * object. The host comes from setHost when one was set, otherwise from the environment. getHttp
 * clears the override after building its URL, so the override applies to one such call, while
 * getGroupDetailed leaves it in place.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.moworkmain.httpmanger.MoCookieManager;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.base.BaseRequest;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.util.Map;

public class GroupSettingHttpManager extends BaseHttpManager {
    String GET_GROUP_DETAILED_URL = "/mo/imcloud/getGroupDetailed.do";
    String GROUP_CHAT_ID = "groupChatId";
    /**
     * Optional host override; null means the environment's host is used.
     */
    private String host;

    private String getHost() {
        return host == null ? MoEnvironment.getInstance().getMoHost() : host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    @Override
    protected void releaseRequest() {

        VolleyMethod.getInstance().removeRequest(GET_GROUP_DETAILED_URL);
    }

    public GroupDetailedResult getGroupDetailed(String groupChatId) {
        GroupDetailedResult getGroupDetailed = null;
        try {
            // Without a cookie store, no request is sent and null is returned.
            if (MoCookieManager.getInstance().getCookieStore() == null) {
                return null;
            }
            String url = getHost() + GET_GROUP_DETAILED_URL;
            HttpActionRequestEx requestEx = new HttpActionRequestEx(
                    "POST", url);
            requestEx
                    .setDataTransfersType(100);
            Map<String, String> map = new ArrayMap<String, String>();
            map.put(GROUP_CHAT_ID, groupChatId);
            requestEx.setParamData(map);
            HttpResponse httpResponse = mVolleyMethodImpl.sendSyncHttpRequest(requestEx);

            // Returns null on a status other than 200, another response type, an empty body or an
            // exception; the JSON resultCode is not checked before parsing here.
            if (httpResponse != null && 200 == httpResponse.getStateCode()) {
                if (httpResponse instanceof HttpActionResponse) {
                    String result = (String) ((HttpActionResponse) httpResponse).getResponseData();
                    if (!TextUtils.isEmpty(result)) {
                        PALog.i("updateHead:", "getGroupDetail interface:responseData:" + result);
                        Gson gson = new Gson();
                        getGroupDetailed = gson.fromJson(result, GroupDetailedResult.class);
                    }
                    if (getGroupDetailed != null) {
                        return getGroupDetailed;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return getGroupDetailed;
    }

    public String getHttp(String url, BaseRequest baseRequest) {
        String result = null;
        try {
            url = getHost() + url;
            // After this, the next call falls back to the environment host unless setHost is
            // called again.
            this.setHost(null);
            HttpActionRequestEx requestEx = new HttpActionRequestEx("POST", url);
            requestEx.setDataTransfersType(100);
            // The request object supplies the parameters through its own toJson.
            requestEx.setParamData(baseRequest.toJson());
            HttpResponse httpResponse = mVolleyMethodImpl.sendSyncHttpRequest(requestEx);

            // The status code is not checked: any reply of this type returns its body, and null
            // comes back only when there is no body, another response type, or an exception.
            if (httpResponse instanceof HttpActionResponse) {
                result = (String) ((HttpActionResponse) httpResponse).getResponseData();
                if (result != null) {
                    return result;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getHttpForPublicAccount(String url, BaseRequest baseRequest) {
        String result = null;

        try {
            // Uses the configured public host and ignores both the override and the environment
            // host.
            url = (PAConfig.getConfig("PublicHost") + url);
            HttpActionRequestEx requestEx = new HttpActionRequestEx("POST", url);
            requestEx.setDataTransfersType(100);
            requestEx.setParamData(baseRequest.toJson());
            // Attaches a handler on the main looper to the request.
            requestEx.setHandler(new Handler(Looper.getMainLooper()));
            HttpResponse response = mVolleyMethodImpl.sendSyncHttpRequest(requestEx);
            if (response instanceof HttpActionResponse) {
                result = (String) ((HttpActionResponse) response).getResponseData();
                if (result != null) {
                    return result;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
