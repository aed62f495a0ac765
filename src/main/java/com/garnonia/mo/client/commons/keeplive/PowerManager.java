/*
 * Process-wide switch between a low-power mode, which tears down the background keep-alive work,
 * and a normal mode, which restarts it. MonitorReceiver reads the flag kept here and skips
 * starting DaemonService while it is set.
 */
package com.garnonia.mo.client.commons.keeplive;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garnonia.mo.client.commons.keeplive.foreground.DaemonService;
import com.garnonia.mo.client.commons.keeplive.timer.ScheduleService;
import com.garnonia.mo.client.module.main.ImWakeLock;

public class PowerManager {

    private static PowerManager manager = null;

    private boolean isLowPowerMode = false;
    private JobScheduler scheduler = null;

    /**
     * Lazily creates the single instance under the class lock; after destory() the next call
     * builds a fresh one with the flag back to false.
     */
    public static synchronized PowerManager getPowerManager() {
        if (manager == null) {
            manager = new PowerManager();
        }
        return manager;
    }

    public boolean isLowPowerMode() {
        return isLowPowerMode;
    }

    private PowerManager() {

    }

    /**
     * 低电模式 一键屏蔽掉所有后台活动，减少系统消耗的电量
     *
     * @param context
     */
    public void oneKeyLowPower(Context context) {
        isLowPowerMode = true;
        if (isLollipop()) {
            scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        if (isLollipop() && scheduler != null) {
            // Cancels the job that DaemonService schedules under the same id, so ScheduleService
            // does not bring the daemon back after it is stopped below.
            scheduler.cancel(ScheduleService.DAEMON_JOB_ID);
        }
        context.stopService(new Intent(context, DaemonService.class));
        ImWakeLock.releaseHeartWakeLock();
    }

    /**
     * 正常模式
     *
     * @param context
     */
    public void oneKeyNormalPower(Context context) {
        isLowPowerMode = false;
        // Starting DaemonService reschedules its job or alarm.
        context.startService(new Intent(context, DaemonService.class));
    }

    private boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * 销毁
     */
    public void destory() {
        scheduler = null;
        manager = null;
    }

}
