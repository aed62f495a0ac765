/*
 * Syncs the public-account attention list page by page with sync type 80. Each pass sends the
 * current local version to the attention endpoint and reads "responseCode" from the reply. Code 0
 * counts as success and supplies isEnd and version; any other code or an unreadable reply counts
 * as failure. The outcome goes to handlexDatadStatus, whose return value decides whether another
 * page is requested.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest.request;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncListener;
import com.pingan.paimkit.plugins.syncdata.IMSyncVersion;
import com.pingan.paimkit.plugins.syncdata.syncrequest.IMSyncDataRequestBase;
import com.pingan.paimkit.plugins.syncdata.syncrequest.http.SyncHttpManager;

import org.json.JSONObject;

@Instrumented
public class IMAttentionPublicSyncRequest extends IMSyncDataRequestBase{

    public IMAttentionPublicSyncRequest(IMDataSyncListener mSyncFinishListener, IMSyncVersion version) {
        // Type 80 is also the type IMConversationSyncRequest uses in its two-argument constructor.
        super(mSyncFinishListener, version, 80);
    }

    @Override
    protected void start() {
            sendPublicAccountSyncRequest();
    }

    /**
     * pageNo is counted here, but syncPublicAccountAttention takes no page number, so requests
     * differ only in the version they send.
     */
    private void sendPublicAccountSyncRequest() {
        PALog.d(TAG, "syncdata start sendPublicAccountSyncRequest...");
        boolean hasNext;
        // The local version is read again on every pass, so each page sends the version the last
        // page saved. The loop repeats while handlexDatadStatus returns true.
        pageNo = 1;
        do {
            // A new manager per pass re-reads hosts, config paths and username on every page.
            SyncHttpManager syncHttpManager = new SyncHttpManager();
            HttpResponse response = syncHttpManager.syncPublicAccountAttention(PAGE_SIZE, String.valueOf(getLocalVersion()));
            hasNext = processSyncPublicAccountRequest(response);
            PALog.d(TAG, "syncdata sendPublicAccountSyncRequest... 是否存在下一页: " + hasNext);
            pageNo ++;
        } while (hasNext);
    }
    /**
     * Starting with status -1 and isEnd true means a null reply ends paging as a failure. For
     * example, {"responseCode":0,"isEnd":false,"version":"15"} gives status 1, isEnd false and
     * version "15", and a missing isEnd counts as true.
     */
    private boolean processSyncPublicAccountRequest(HttpResponse response) {
        PALog.i(TAG,"syncdata processSyncPageRequest..(" + getType() + ") response: " + response);
        int code;
        int status = -1;
        String version = null;
        boolean isEnd = true;
        JSONObject jsonObject = null;
        jsonObject = HttpBasicMethod.Factory.create().getResponseJSONObject(response);
        if (jsonObject != null) {

            code = jsonObject.optInt("responseCode", -1);
            switch (code) {
                case 0:
                    status = 1;
                    isEnd = jsonObject.optBoolean("isEnd", true);
                    version = jsonObject.optString("version", null);
                    PALog.i(TAG,"syncdata " + getType() + "   names:" + jsonObject.names());
                    break;
                default:
                    status = -1;
                    break;
            }
        } else {
            status = -1;
        }

        // The raw reply text, or null, goes to the base class with the parsed outcome.
        return handlexDatadStatus(status, jsonObject == null ? null : jsonObject.toString(), isEnd, version);
    }
}
