/*
 * Asks the MO server whether sub-units need updating by sending the local version string in a
 * synchronous POST. The request goes out only once a cookie store exists. releaseRequest drops
 * queued requests for that URL.
 */
package com.garnonia.mo.client.module.moworkmain.httpmanger;

import com.garnonia.mo.client.app.MoEnvironment;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.mo.volley.volley.VolleyMethod;
import com.pingan.mo.volley.volley.base.BaseHttpManager;
import com.pingan.mo.volley.volley.toolbox.HttpActionRequestEx;

import java.util.HashMap;
import java.util.Map;

public class UpdateHttpManager extends BaseHttpManager {

    /**
     * Host and URL are fixed once, when the class is first loaded.
     */
    private static final String MO_HOST = MoEnvironment.getInstance().getMoHost();
    private static final String NEED_UPDATE_URL = MO_HOST + "/mo/subUnit/needToUpdate.do";

    private static final String PARAM_TOTAL_VERSION = "totalVersion";

    public HttpResponse needToUpdate(String localVersionsStr) {
        // A null result means no request was sent because no cookie store is set yet; callers must
        // handle null as well as a response.
        if (MoCookieManager.getInstance().getCookieStore() == null) {
            return null;
        } else {
            HttpActionRequestEx httpActionRequest = new HttpActionRequestEx("POST", NEED_UPDATE_URL);
            httpActionRequest.setDataTransfersType(100);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(PARAM_TOTAL_VERSION, localVersionsStr);
            httpActionRequest.setParamData(map);
            return mVolleyMethodImpl.sendSyncHttpRequest(httpActionRequest);
        }
    }

    @Override
    protected void releaseRequest() {
        VolleyMethod.getInstance().removeRequest(NEED_UPDATE_URL);
    }
}
