/*
 * Runs upgrade checks and APK downloads on an IntentService worker thread and hands each one to
 * the UpgradeAppManager singleton. Callers go through actionCheck or actionDownload. Each sets a
 * static flag before it starts the service, so a second request of the same kind is dropped while
 * one is pending or running. onHandleIntent clears that flag when the work ends, even if it threw
 * an Exception. Check and download keep separate flags, so one of each may be queued at the same
 * time.
 */
package com.garnonia.mo.client.plugin.upgrade.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.garnonia.mo.client.plugin.upgrade.UpgradeAppManager;
import com.pingan.core.im.log.PALog;

public class UpgradeService extends IntentService {


    private static final String TAG = UpgradeService.class.getSimpleName();
    public static final String ACTION_UPGRADE_CHECK = "action_check_upgrade";
    public static final String ACTION_UPGRADE_DOWNLOAD = "action_upgrade_download";
    /**
     * Volatile, so a reset made on the worker thread is seen by callers on other threads.
     */
    private static volatile boolean isChecking = false;
    private static volatile boolean isDownLoading = false;

    public static void actionCheck(Context context) {
        if (!isChecking) {
            isChecking = true;
            Intent intent = new Intent(context, UpgradeService.class);
            intent.setAction(ACTION_UPGRADE_CHECK);
            context.startService(intent);
        }
    }

    public static void actionDownload(Context context) {
        if (!isDownLoading) {
            isDownLoading = true;
            Intent intent = new Intent(context, UpgradeService.class);
            intent.setAction(ACTION_UPGRADE_DOWNLOAD);
            context.startService(intent);
        }
    }

    public UpgradeService() {
        super(UpgradeService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        try {
            // Lowers only this worker thread's priority; IntentService handles its intents one at
            // a time on that thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            if (ACTION_UPGRADE_CHECK.equals(intent.getAction())) {
                this.sendCheckNewVersionRequest();
            } else if (ACTION_UPGRADE_DOWNLOAD.equals(intent.getAction())) {
                this.sendDownloadRequest();
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed here, so the flag reset below still runs.
            PALog.w(TAG,e.toString());
        }
        // Only the flag of the action just handled is cleared, so that action may start again.
        if (ACTION_UPGRADE_CHECK.equals(intent.getAction())) {
            isChecking = false;
        } else if (ACTION_UPGRADE_DOWNLOAD.equals(intent.getAction())) {
            isDownLoading = false;
        }
    }


    private void sendDownloadRequest() {
        UpgradeAppManager.getInstance().startDownLoadAPK();
    }

    private void sendCheckNewVersionRequest() {
        UpgradeAppManager.getInstance().sendNewVersionRequestByAuto();
    }

}
