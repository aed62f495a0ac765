/*
 * Computes the progress figure for the login sync. startProgress clears the request list and
 * starts the value at 1. Requests registered with addRequest count toward it once their isStop
 * flag is set, and types that need no request add 10 each. getProgress reports 100 whenever
 * display is off or the value passes 100.
 */
package com.pingan.paimkit.plugins.syncdata;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.plugins.syncdata.syncrequest.IMSyncDataRequestBase;

import java.util.ArrayList;

public class IMDataSyncProgress {

    private static volatile IMDataSyncProgress sInstance;
    private boolean isDisplay = false;
    private int progress = 1;
    private ArrayList<IMSyncDataRequestBase> mRequestList = new ArrayList<>(3);

    public static IMDataSyncProgress getInstance() {
        if (sInstance == null) {
            // Locks on IMDataSyncController.class rather than this class, so it shares that
            // monitor with the controller's getInstance.
            synchronized (IMDataSyncController.class) {
                if (sInstance == null) {
                    sInstance = new IMDataSyncProgress();
                }
            }
        }
        return sInstance;
    }

    public boolean isShowProgress() {
        return isDisplay;
    }

    public synchronized void startProgress() {
        isDisplay = true;
        progress = 1;
        mRequestList.clear();
    }

    public synchronized void updateProgress(IMDataSyncType type) {
        progress += 10;
    }

    /**
     * Stopped requests are removed while iterating over a clone, which avoids
     * ConcurrentModificationException. For example, 4 pending with 2 stopped adds 20; once none
     * remain, display turns off.
     */
    public synchronized void updateProgress() {
        if (isDisplay) {
            int size = mRequestList.size();
            PALog.e("test", "size:" + size);
            ArrayList<IMSyncDataRequestBase> requestList = (ArrayList<IMSyncDataRequestBase>) mRequestList.clone();
            for (IMSyncDataRequestBase request : requestList) {
                if (request.isStop) {
                    mRequestList.remove(request);
                }
            }
            PALog.e("test", "request:" + mRequestList);
            if (mRequestList.isEmpty()) {
                isDisplay = false;
            } else {
                progress += (size - mRequestList.size()) * 10;
                PALog.e("test", "progress:" + progress);
            }
        }
    }

    public int getProgress() {
        PALog.e("test", "line progress:" + progress + " display:" + isDisplay);
        // For example, a value of 1 plus six steps of 10 gives 61, while 121 is capped to 100.
        return (!isDisplay || progress > 100) ? 100 : progress;
    }

    public synchronized void addRequest(IMSyncDataRequestBase request) {
        mRequestList.add(request);
    }
}
