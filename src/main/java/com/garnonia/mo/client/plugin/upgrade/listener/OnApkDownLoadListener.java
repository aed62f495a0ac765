/*
 * Callbacks that report APK download progress and its success or failure.
 */
package com.garnonia.mo.client.plugin.upgrade.listener;

public interface OnApkDownLoadListener {
    // 下载进度
    public void onApkProgress(int progress);

    public void onApkDownLoadSuccess();

    public void onApkDownLoadFaild();
}
