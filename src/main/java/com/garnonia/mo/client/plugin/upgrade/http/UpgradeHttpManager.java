/*
 * Fetches upgrade metadata with one synchronous POST and parses the JSON reply into an
 * UpgradeInfoResult. The request URL is built once, from the user host and the app_upgrade config
 * entry. That same URL is the key releaseRequest uses to remove pending requests from the
 * VolleyMethod singleton.
 */
package com.garnonia.mo.client.plugin.upgrade.http;

import com.google.gson.Gson;
import com.garnonia.mo.client.plugin.upgrade.bean.UpgradeInfoResult;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.net.HttpURLConnection;

public class UpgradeHttpManager extends BaseHttpManager {
    /**
     * Computed once when the class loads, so later changes to the host or the config are not seen.
     */
    private static final String APP_UPGRADE_URL = IMHostManager.getInstance().getUserHost() + PAConfig.getConfig("app_upgrade");

    public UpgradeInfoResult getNewVersionInfo() {
        UpgradeInfoResult result = null;
        HttpActionRequestEx request = new HttpActionRequestEx("POST", APP_UPGRADE_URL);
        request.setDataTransfersType(100);
        HttpResponse response = mVolleyMethodImpl.sendSyncHttpRequest(request);
        // Null is returned when there is no response, the status is not 200, the response is of
        // another type, or Gson cannot parse the body.
        if (null != response && HttpURLConnection.HTTP_OK == response.getStateCode() && response instanceof HttpActionResponse) {
            String data = (String) ((HttpActionResponse) response).getResponseData();
            try {
                Gson gson = new Gson();
                result = gson.fromJson(data, UpgradeInfoResult.class);
            } catch (Exception e) {
            }
        }
        return result;
    }


    @Override
    protected void releaseRequest() {
        VolleyMethod.getInstance().removeRequest(APP_UPGRADE_URL);
    }


}
