/*
 * Base for one paged fetch of sync data: a subclass implements start() to request pages, and
 * reports each page through handlexDatadStatus. syncData, run on the caller's thread by
 * startFetchDataSync or on ThreadPools by startFetchDataASync, claims the shared IMSyncVersion
 * under its lock by marking it DSY_HANDLE. It then runs start, marks the version DSY_ERROR or
 * DSY_STOP, and sends a final callback. Only the code of the last reported page decides which.
 * stop sets isStop, and after that later pages no longer advance the local version.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncListener;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncType;
import com.pingan.paimkit.plugins.syncdata.IMSyncVersion;

public abstract class IMSyncDataRequestBase {

    protected final String TAG = getClass().getSimpleName();

    protected IMDataSyncListener mIMDataSyncListener;

    protected IMSyncVersion mSyncVersion;

    public boolean isStop = false;

    /**
     * A pageSize of zero or less becomes 50.
     */
    protected final int PAGE_SIZE;// 每页大小

    private long lastTime = 0L;

    /**
     * Set true at the start of each run and cleared only by a page with code 1, so a start() that
     * reports no page ends as an error.
     */
    private boolean m_isError;

    protected int totalPage = -1;

    protected int totalRecord = -1;

    protected int pageNo = 1;

    public int getTotalPage() {
        return this.totalPage;
    }

    public int getPageNo() {
        return this.pageNo;
    }

    public IMSyncDataRequestBase(IMDataSyncListener syncListener, IMSyncVersion version, int pageSize) {
        mIMDataSyncListener = syncListener;
        PAGE_SIZE = (pageSize <= 0) ? 50 : pageSize;//默认为50条
        mSyncVersion = version;
        PALog.v(TAG, "init: " + (syncListener != null ? syncListener.getClass().getSimpleName() : "null") + "   type:" + version);
    }

    public IMDataSyncType getType() {
        return mSyncVersion.getType();
    }

    /**
     * 拉取数据接口
     */
    private void syncData() {
        m_isError = true;
        isStop = false;
        lastTime = System.currentTimeMillis();

        boolean handle = false;
        // The check and the claim happen under the version's monitor, so two requests for the same
        // version cannot both enter start(). The loser sets isStop and returns without any
        // callback.
        synchronized (mSyncVersion) {
            if (mSyncVersion.isHandleData()) {
                PALog.v(TAG, "syncData   已经正在拉取了，歇会 ... " + mSyncVersion);
                isStop = true;
            } else if (mSyncVersion.isStop()) {
                PALog.d(TAG, "syncdata saveVersion..(" + mSyncVersion + ") stop");
                isStop = true;
            } else {
                mSyncVersion.setSyncStatus(IMSyncVersion.DSY_HANDLE);
                handle = true;
            }
        }
        if (handle) {
            // Exceptions from start are logged and swallowed; the outcome then depends on
            // m_isError as left by the last handled page.
            try {
                start();
            } catch (Exception e) {
                PALog.e(TAG, "Sync错误 " + mSyncVersion + ":" + e.getMessage());
                e.printStackTrace();
            }
            isStop = true;
            if (m_isError) {
                mSyncVersion.setSyncStatus(IMSyncVersion.DSY_ERROR);
                // The final callback always uses code 2. The item text and serverNext (false on
                // error, true on success) tell the two cases apart.
                callback("error", 2, false);
                PALog.v(TAG, "syncData   拉取失败 ...");
            } else {
                mSyncVersion.setSyncStatus(IMSyncVersion.DSY_STOP);
                callback("ok", 2, true);
                PALog.v(TAG, "syncData   拉取正常停止 ...");
            }
            PALog.v(TAG, "同步接口 " + mSyncVersion + " 时间" + (System.currentTimeMillis() - lastTime));
        }
    }

    /**
     * 停止数据读取,保证接口数据一致
     */
    public void stop() {
        // Uses the same lock as handlexDatadStatus, so stop cannot fall between that method's
        // isStop check and its saveVersion.
        synchronized (this) {
            PALog.v(TAG, "要求停止  is stop:" + isStop);
            isStop = true;
        }
    }

    /**
     * 拉取开始, 指定当前同步的版本号类型为{@link #mSyncVersion}
     */
    public void startFetchDataSync() {
        PALog.v(TAG, "startFetchDataSync ...");
        syncData();
    }

    /**
     * 拉取开始, 指定当前同步的版本号类型为{@link #mSyncVersion}
     */
    public void startFetchDataASync() {
        PALog.v(TAG, "startFetchDataASync ...");
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                syncData();
            }
        });
    }

    /**
     * 本地版本号
     */
    public long getLocalVersion() {
        return mSyncVersion.getValue();
    }

    /**
     * 服务器最新版本号
     */
    public long getLocalNewVersion() {
        return mSyncVersion.getServerValue();
    }

    /**
     * 数据库写入后, 执行该方法
     *
     * @param code
     * @param version
     * @return
     */
    protected boolean handlexDatadStatus(int code, String item, boolean serverNext, String version) {
        // m_isError reflects only the latest code, so an earlier failed page is forgotten if a
        // later one returns 1.
        isResultError(code);
        boolean result = callback(item, code, serverNext);
        PALog.v(TAG, "syncdata  handlexDatadStatus..(" + mSyncVersion + ") result: " + result + "   version:" + version);
        // An empty version is passed as "0", which never raises a server value of 0 or more.
        saveNewVersion(TextUtils.isEmpty(version) ? "0" : version);
        synchronized (this) {
            PALog.v(TAG, "数据回来3  is stop:" + isStop);
            // The local version advances only if this request is not stopped, the listener
            // accepted the page and a version was given. For example, accepted with serverNext
            // true saves the version and returns false; serverNext false returns true.
            if (!isStop && result && !TextUtils.isEmpty(version)) {
                // A non-numeric version throws NumberFormatException here.
                long newVersion = Long.parseLong(version);
                // A version equal to the stored one is logged as an error but still saved.
                if (newVersion == getLocalVersion()) {
                    PALog.e(TAG, "版本号出现错误  " + mSyncVersion + "  version:" + version);
                }
                saveVersion(version);
                return !serverNext;
            }
        }
        return false;
    }

    private void isResultError(int code) {
        m_isError = 1 != code;
    }

    protected void saveVersion(String versionStr) {
        // setValue also ignores the value while the IMSyncVersion itself is stopped, independent
        // of this request's isStop.
        mSyncVersion.setValue(Long.parseLong(versionStr));
    }

    protected void saveNewVersion(String version) {
        PALog.v(TAG, "syncdatanew  saveVersion..(" + mSyncVersion + ") version: " + version);
        long localVersion = getLocalNewVersion();
        long serverVersion = Long.parseLong(version);
        if (localVersion < serverVersion) {
            mSyncVersion.setServerValue(serverVersion);
        }
    }

    /**
     * 结果回调
     *
     * @param item        结果描述
     * @param code        请求的结果码
     * @param serverNext
     * @return
     */
    protected boolean callback(String item, int code, boolean serverNext) {
        // With no listener, every callback returns true, so handlexDatadStatus treats each page as
        // accepted.
        if (mIMDataSyncListener != null) {
            PALog.v(TAG, "callback:" + mIMDataSyncListener.getClass().getSimpleName() + " code:" + code);
            return mIMDataSyncListener.onIMDataSyncResult(mSyncVersion.getType(), item, code, serverNext);
        } else {
            PALog.w(TAG, "没有回调？ 坑嗲   code:" + code);
            return true;
        }
    }

    /**
     * Runs on the thread that called syncData. It must report pages through handlexDatadStatus,
     * and the last one needs code 1 for the run to end as DSY_STOP.
     */
    abstract protected void start();

}
