package com.pingan.paimkit.plugins.iobs.listener;

import com.pingan.paimkit.plugins.iobs.IobsResponse;

/**
 * Result of an object-storage upload or download.
 */
public interface IobsResultListener {

    /**
     * @param result the file's URL (upload) or local path (download)
     */
    void onSucess(String result);

    void onError(String errorCode, IobsResponse response);

    void onProgress(double progress);
}
