/*
 * Syncs the friend roster page by page with sync type 150. The timestamp and local version are
 * captured once before the loop, so every page sends the same pc and k3 while pageno counts up
 * from 1. A reply with "code" 200 is a success; its body supplies isEnd and version and fills the
 * base totalPage and totalRecord fields. Codes 606, 607, 611, any other code or an unreadable
 * reply are failures, and handlexDatadStatus decides whether paging continues.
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

/**
 * 好友同步代理类
 */
@Instrumented
public class IMFriendsSyncRequest extends IMSyncDataRequestBase {

    public IMFriendsSyncRequest(IMDataSyncListener mSyncFinishListener, IMSyncVersion version) {
        super(mSyncFinishListener, version, 150);
    }

    @Override
    protected void start() {
        sendQueryFriendsRequest();
    }

    private void sendQueryFriendsRequest() {
        PALog.d(TAG, "syncdata start sendQueryFriendsRequest...");
        // Fixing both values here keeps all pages of one sync pinned to the same request snapshot.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String version = String.valueOf(getLocalVersion());
        boolean hasNext;
        pageNo = 1;
        do {
            PALog.w(TAG, "syncdata sendQueryFriendsRequest... 当前发起第" + pageNo + "页请求");
            SyncHttpManager syncHttpManager = new SyncHttpManager();
            HttpResponse response = syncHttpManager.syncOfRoster(timestamp, version, pageNo, PAGE_SIZE);
            hasNext = processSyncPageRequest(response);
            PALog.d(TAG, "syncdata sendQueryFriendsRequest... 是否存在下一页: " + hasNext);
            pageNo ++;
        } while (hasNext);
    }

    /**
     * Protected, so a subclass can reuse or override the parsing. A 200 reply without a body still
     * counts as success but keeps isEnd true and version null, which ends paging.
     */
    protected boolean processSyncPageRequest(HttpResponse response) {
        PALog.i(TAG, "syncdata processSyncPageRequest..("+getType()+") response: " + response);
        int code;
        int status=-1;
        String version = null;
        boolean isEnd = true;
        JSONObject jsonObject = null;
        jsonObject = HttpBasicMethod.Factory.create().getResponseJSONObject(response);
        if (jsonObject != null) {

            code = jsonObject.optInt("code", -1);
            switch (code) {
                // These three codes are listed on their own but end the same way as the default
                // branch.
                case 611:
                case 606:
                case 607:
                    status = -1;
                    break;
                case 200:
                    status = 1;
                    JSONObject body = jsonObject.optJSONObject("body");
                    if (body != null) {
                        isEnd = body.optBoolean("isEnd", true);
                        version = body.optString("version", null);
                        // For example, body
                        // {"isEnd":false,"version":"8","totalPage":3,"totalRecord":250} gives
                        // status 1 and another page, and missing totals are stored as -1.
                        totalPage = body.optInt("totalPage", -1);
                        totalRecord = body.optInt("totalRecord", -1);
                        PALog.i(TAG, "syncdata "+ getType() + " pageNo:" + body.optString("pageNo") + "  totalPage:" + body.optString("totalPage") + "  totalRecord:" + body.optString("totalRecord"));
                    }
                    break;
                default:
                    status = -1;
                    break;
            }
        } else {
            status = -1;
        }

        // Both failure and a missing body reach the base class with isEnd true, while the base
        // decides the final continue flag.
        return handlexDatadStatus(status, jsonObject == null ? null : jsonObject.toString(), isEnd, version);
    }

}
