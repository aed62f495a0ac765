/*
 * Keeps several kinds of data (user info, friends, public accounts, group changes and default
 * public-account follows) in step with the server by comparing versions. Each IMDataSyncType maps
 * to an IMSyncVersion holding its numeric key and its request class. The server versions arrive
 * either as an array indexed by key minus one or as a JSON body keyed by getKeyStr. Types that
 * need a request get one from newInstanceRequest, run synchronously or asynchronously, while the
 * others report success to the listener at once. Calls are throttled by lastTime and maxTime, an
 * interval that grows in 10-second steps with fetchCount, up to 100 seconds.
 */
package com.pingan.paimkit.plugins.syncdata;

import android.os.Handler;
import android.support.v4.util.ArrayMap;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.plugins.syncdata.syncrequest.IMSyncDataRequestBase;
import com.pingan.paimkit.plugins.syncdata.syncrequest.http.SyncHttpManager;
import com.pingan.paimkit.plugins.syncdata.syncrequest.request.IMAttentionPublicSyncRequest;
import com.pingan.paimkit.plugins.syncdata.syncrequest.request.IMFriendsSyncRequest;
import com.pingan.paimkit.plugins.syncdata.syncrequest.request.IMPublicAccountDefaultAttentionSyncRequest;
import com.pingan.paimkit.plugins.syncdata.syncrequest.request.IMPublicAccountInfoSyncRequest;
import com.pingan.paimkit.plugins.syncdata.syncrequest.request.IMSynGroupAllChangeInfoRequest;
import com.pingan.paimkit.plugins.syncdata.syncrequest.request.IMUserInfoSyncRequest;

import org.json.JSONObject;

/**
 * 同步数据，关联同步数据类型与同步请求
 */
public class IMDataSyncController {
    /**
     * Measured in seconds; it is multiplied by 1000 wherever it is compared with millisecond
     * times.
     */
    private static final int BASE_TIME = 10;
    private static final String TAG = IMDataSyncController.class
            .getSimpleName();
    /**
     * In milliseconds; the initial 0 lets the first sync pass the interval check.
     */
    private long lastTime = 0;
    private long maxTime = BASE_TIME;
    /**
     * Only syncAll increments it, and the sync entry points reset it to 1 once it passes 10, so
     * maxTime stays between 10 and 100 seconds.
     */
    private int fetchCount = 1;
    /**
     * Nothing here sets it to false, but every sync path checks it before doing any work.
     */
    private boolean isSyncNetData = true;
    /**
     * Iteration follows ArrayMap's hash ordering, not the order of the put calls.
     */
    private ArrayMap<IMDataSyncType, IMSyncVersion> mDataSyncStatus;
    public volatile static IMDataSyncController sInstance;

    public static IMDataSyncController getInstance() {
        if (sInstance == null) {
            synchronized (IMDataSyncController.class) {
                if (sInstance == null) {
                    sInstance = new IMDataSyncController();
                }
            }
        }
        return sInstance;
    }

    private IMDataSyncController() {
        this.mDataSyncStatus = new ArrayMap<>();
        // Each key minus one indexes the serverVersion array in loginSuccessAfterSyncAll, so key
        // 11 reads index 10 and the array needs at least 11 entries.
        dataSyncPut(IMDataSyncType.userinfo, 1, IMUserInfoSyncRequest.class);
        dataSyncPut(IMDataSyncType.friends, 3, IMFriendsSyncRequest.class);
        dataSyncPut(IMDataSyncType.publicAccountInfo, 6, IMPublicAccountInfoSyncRequest.class);
        dataSyncPut(IMDataSyncType.attentionPublicList, 7, IMAttentionPublicSyncRequest.class);
        dataSyncPut(IMDataSyncType.synGroupAllChangeInfo, 10, IMSynGroupAllChangeInfoRequest.class);
        dataSyncPut(IMDataSyncType.synPublicAccountDefaultAttention, 11, IMPublicAccountDefaultAttentionSyncRequest.class);
        for (IMSyncVersion syncStatus : this.mDataSyncStatus.values()) {
            syncStatus.getSyncVersion();
        }
    }

    private void dataSyncPut(IMDataSyncType type, int key, Class<?> clazz) {
        IMSyncVersion dataSyncStatus = new IMSyncVersion(type, key, clazz);
        this.mDataSyncStatus.put(type, dataSyncStatus);
    }

    /**
     * Sets the stop flag on every entry; nothing in this class clears it again.
     */
    public void stopAll() {
        for (IMSyncVersion syncStatus : this.mDataSyncStatus.values()) {
            syncStatus.setStop(true);
        }
    }

    public void loginSuccessAfterSyncAll(final IMDataSyncListener listener, long[] serverVersion) {
        PALog.i("syncTrace", "开始登陆同步所有信息");
        long currentTime = System.currentTimeMillis();
        PALog.i("syncTrace", "距上次同步：" + (currentTime - lastTime));
        // The check is strict here (<), while syncLocalAll uses <=; e.g. with maxTime 30, any call
        // within 30000 ms of lastTime returns early.
        if ((currentTime - lastTime) < maxTime * 1000) {
            //距上次同步未超过当前间隔时间，返回
            PALog.i("syncTrace", "时间过短 返回");
            return;
        }
        // lastTime moves forward before the versions are fetched, so a failed fetch still starts a
        // new wait.
        lastTime = currentTime;
        if (fetchCount > 10) {
            fetchCount = 1;
        }
        maxTime = fetchCount * BASE_TIME;
        for (IMSyncVersion syncStatus : this.mDataSyncStatus.values()) {
            syncStatus.getSyncVersion();
        }
        // With no versions passed in, they are fetched over HTTP; if that fails, the method
        // returns before the progress is reset.
        if (serverVersion == null) {
            PALog.i("syncTrace", "serverVersion 为空");
            SyncHttpManager httpManager = new SyncHttpManager();
            HttpResponse response = httpManager.getVersions(listener);
            boolean isSuccess = json2Version(response);
            if (!isSuccess) {
                return;
            }
        } else {
            for (IMSyncVersion syncStatus : this.mDataSyncStatus.values()) {
                // An array shorter than the largest key throws ArrayIndexOutOfBoundsException
                // here.
                syncStatus.setServerValue(serverVersion[syncStatus.getKey() - 1]);
            }
        }
        if (!isSyncNetData) {
            return;
        }
        // The progress is reset before any request is queued; each type's request is then built on
        // the thread pool.
        IMDataSyncProgress.getInstance().startProgress();
        for (final IMSyncVersion syncStatus : this.mDataSyncStatus.values()) {
            ThreadPools.execute(new Runnable() {
                @Override
                public void run() {
                    syncDataRequest(listener, syncStatus);
                }
            });
        }
    }

    /**
     * A type that needs a request is added to the progress list, so updateProgress can later count
     * it, and then fetched asynchronously. Any other type adds 10 to the progress and reports
     * success with null data.
     */
    private void syncDataRequest(IMDataSyncListener listener, IMSyncVersion syncStatus) {
        IMDataSyncProgress progress = IMDataSyncProgress.getInstance();
        if (syncStatus.needRequest()) {
            IMSyncDataRequestBase request = syncStatus.newInstanceRequest(listener);
            if (request != null) {
                progress.addRequest(request);
                PALog.i("syncTrace", "开始同步：" + request.getType());
                request.startFetchDataASync();
            }
        } else {
            progress.updateProgress(syncStatus.getType());
            if (listener != null) {
                listener.onIMDataSyncResult(syncStatus.getType(), null, 0, true);
            }
        }
    }

    /**
     * Succeeds only when the response has code 200. A missing key yields -1, and a missing "body"
     * throws NullPointerException, which is caught and turned into false.
     */
    private boolean json2Version(HttpResponse httpResponse) {
        try {
            HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            JSONObject response = httpMethod.getResponseJSONObject(httpResponse);
            if (response == null || 200 != response.optInt("code")) {
                PALog.e(TAG, "syncdata processGetVersion.. get versions error...");
                return false;
            }
            JSONObject body = response.optJSONObject("body");
            for (IMSyncVersion syncStatus : this.mDataSyncStatus.values()) {
                syncStatus.setServerValue(body.optLong(syncStatus.getKeyStr(), -1));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Passes this controller as the callback, with the listener as an extra argument; this path
     * has no interval check.
     */
    public void syncNetAll(final IMDataSyncListener listener) {
        PALog
                .d(TAG, "syncAll start...");
        SyncHttpManager controller = new SyncHttpManager();
        controller.getVersions(this, (Handler) null, new Object[]{listener});
    }

    /**
     * With no network the method returns before touching the timers. Otherwise maxTime is set from
     * fetchCount before syncAll increments it: the first call waits 10 s, the next 20 s, and so
     * on, until fetchCount passes 10 and resets to 1.
     */
    public void syncLocalAll(final IMDataSyncListener listener) {
        if (!NetworkTool.isNetworkAvailable(AppGlobal.getInstance().getApplicationContext())) {
            PALog.e(TAG, "没有连接网络!");
            return;
        }
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastTime) <= maxTime * 1000) {
            PALog.v(TAG, "时间没有到，不用拉取" + "  old时间：" + lastTime + "  最新时间:" + currentTime);
            return;
        }
        PALog.v(TAG, "时间到，拉取" + "  old时间：" + lastTime + "  最新时间:" + currentTime);
        lastTime = currentTime;
        if (fetchCount > 10) {
            fetchCount = 1;
        }
        maxTime = fetchCount * BASE_TIME;
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                syncAll(listener);
            }
        });
    }

    public void syncAll(IMDataSyncListener listener) {
        PALog.e(TAG, "syncdata  SyncAll");
        fetchCount++;
        if (!isSyncNetData) {
            return;
        }
        // lastTime is set again when the sync actually runs on the pool thread, so the next
        // interval is measured from that point.
        lastTime = System.currentTimeMillis();
        for (IMSyncVersion syncStatus : this.mDataSyncStatus.values()) {
            sync(listener, syncStatus);
        }
    }

    private void sync(IMDataSyncListener listener, IMSyncVersion syncStatus) {
        sync(listener, syncStatus, false);
    }

    private void sync(IMDataSyncListener listener, IMSyncVersion syncStatus, boolean isSync) {
        if (!isSyncNetData) {
            return;
        }
        if (syncStatus.needRequest()) {
            syncDataByType(listener, syncStatus, isSync);
        } else if (listener != null) {
            listener.onIMDataSyncResult(syncStatus.getType(), null, 0, true);
        }

    }

    public void syncDataByTypeSync(IMDataSyncListener listener, IMSyncVersion syncStatus) {
        syncDataByType(listener, syncStatus, true);
    }

    public void syncDataByTypeASync(IMDataSyncListener listener, IMSyncVersion syncStatus) {
        syncDataByType(listener, syncStatus, false);
    }

    /**
     * If newInstanceRequest returns null, nothing is fetched and the listener is not called.
     */
    public void syncDataByType(IMDataSyncListener listener, IMSyncVersion syncStatus, boolean isSync) {
        if (!isSyncNetData) {
            return;
        }
        IMSyncDataRequestBase request = syncStatus.newInstanceRequest(listener);
        if (request != null) {
            if (isSync) {
                request.startFetchDataSync();
            } else {
                request.startFetchDataASync();
            }
        }
    }

}
