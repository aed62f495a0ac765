package com.pingan.paimkit.plugins.syncdata;

/**
 * Gets each page of synced data.
 */
public interface IMDataSyncListener {

    /**
     * @param code   -1 failed, 0 not changed, 1 data to store, 2 finished
     * @param isSync whether more pages follow
     * @return true when the data was stored, which lets the request save the new version
     */
    boolean onIMDataSyncResult(IMDataSyncType syncType, String result, int code, boolean isSync);
}
