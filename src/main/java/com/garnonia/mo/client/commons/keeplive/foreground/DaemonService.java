/*
 * Background service that keeps the IM service alive. Each start launches PAIMRemoteService with a
 * ping action, then reschedules itself to run again after WAKE_INTERVAL. On Lollipop and later,
 * except models BuildModelUtils flags, it uses a JobScheduler job handled by ScheduleService;
 * otherwise it uses a repeating AlarmManager alarm. While the app is in the background, the
 * interval shrinks by 20 seconds when the gap since the last recorded wake exceeds it, and resets
 * to one minute otherwise. onCreate registers a screen-state receiver, which onDestroy unregisters
 * while also cancelling the pending job or alarm.
 */
package com.garnonia.mo.client.commons.keeplive.foreground;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.garnonia.mo.client.business.preference.Preferences;
import com.garnonia.mo.client.commons.keeplive.onepx.ScreenReceiver;
import com.garnonia.mo.client.commons.keeplive.timer.ScheduleService;
import com.garnonia.mo.client.commons.utils.BuildModelUtils;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.server.PAIMRemoteService;

import java.util.List;

/**
 * 前台Service保活
 */

public class DaemonService extends Service {

    private static final String TAG = DaemonService.class.getSimpleName();
    public static final int SERVICE_ID = 9510;
    /**
     * Static, so the interval computed on one start carries over to later starts and to any new
     * instance in the same process.
     */
    private static long WAKE_INTERVAL = 1 * 60 * 1000; // 监控进程时间
    /**
     * Current time in whole minutes since the epoch, stored in Preferences so the next start can
     * measure the gap.
     */
    private long WAKE_TIME = 0;
    private JobScheduler jobScheduler;
    private AlarmManager am;
    private PendingIntent pendingIntent;
    private static boolean isRunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        //锁屏广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new ScreenReceiver();//锁屏广播

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isForeground(getApplicationContext())) {
            WAKE_INTERVAL = 2 * 60 * 1000; // 监控进程时间
            PALog.d(TAG, "1-放置前台,时间：" + WAKE_INTERVAL);
            // The rest of this method still runs after stopSelf, so the remote service is started
            // and the next wake-up is scheduled with the two-minute interval.
            stopSelf(); // 前台的时候就自动关闭自己
        } else {
            WAKE_INTERVAL = 1 * 60 * 1000; // 监控进程时间
            PALog.d(TAG, "2-放置后台,时间：" + WAKE_INTERVAL);
        }
        startRemoteService();
        // 还原默认 1分钟 时间
        if (!CommonUtils.isAppOnForeground(getApplicationContext())) {
            WAKE_TIME = System.currentTimeMillis() / 1000 / 60;
            long wakeTime = Preferences.Factory.getInstance(getApplicationContext()).getWakeTime();
            PALog.d(TAG, "3-看看时间：" + WAKE_TIME + "==" + wakeTime);
            // The minute gap is converted to milliseconds before comparing. Example: interval
            // 60000, saved minute 100, now 103: 3 × 60000 = 180000 > 60000, so the interval drops
            // to 40000. Repeated long gaps take it to 20000 and then 0, where the guard stops
            // further decrements. A saved value of 0 takes the reset branch.
            if (wakeTime != 0 && Math.abs(WAKE_TIME - wakeTime) * 60 * 1000 > WAKE_INTERVAL) {//减一
                if (WAKE_INTERVAL >= 20 * 1000) {
                    WAKE_INTERVAL = WAKE_INTERVAL - 20 * 1000; // 进程时间减一
                    PALog.d(TAG, "4-递减时间：" + WAKE_INTERVAL);

                }
            } else {//还原
                WAKE_INTERVAL = 1 * 60 * 1000; // 监控进程时间
                PALog.d(TAG, "5-还原时间：" + WAKE_INTERVAL);
            }
            PALog.d(TAG, "6-记下唤醒时间：" + WAKE_TIME);
            Preferences.Factory.getInstance(getApplicationContext()).saveWakeTime(WAKE_TIME);//记录时间
            PALog.d(TAG, "7-最后轮询时间：" + WAKE_INTERVAL);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !BuildModelUtils.isJobCrashModel()) {
                PALog.i(TAG, "开启 JobService 定时");
                //android 5.0 以上 版本使用 JobScheduler
                if (jobScheduler == null) {
                    jobScheduler = (JobScheduler) this.getSystemService(JOB_SCHEDULER_SERVICE);
                }
                // Cancelling first leaves at most one pending job under DAEMON_JOB_ID, replaced by
                // one with the new latency.
                jobScheduler.cancel(ScheduleService.DAEMON_JOB_ID);

                JobInfo.Builder builder = new JobInfo.Builder(ScheduleService.DAEMON_JOB_ID,
                        new ComponentName(getPackageName(), ScheduleService.class.getName()));
                //设置JobService执行的最小延时时间
                builder.setMinimumLatency(WAKE_INTERVAL);
                //设置网络设备的状态
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                JobInfo info = builder.build();
                int ret = jobScheduler.schedule(info);
                if (ret <= 0) {
                    PALog.w(TAG, "schedule error！");
                }
            } else {
                PALog.i(TAG, "开启 AlarmManager 定时");

                //5.0以下版本
                am = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent i = new Intent(getApplication(), DaemonService.class);
                // The fixed request code 1024 with FLAG_UPDATE_CURRENT yields the same
                // PendingIntent each time, so the cancel below clears the previous repeating alarm
                // before the new interval is set.
                pendingIntent = PendingIntent.getService(getApplicationContext(),
                        1024, i, PendingIntent.FLAG_UPDATE_CURRENT);
                am.cancel(pendingIntent);
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + WAKE_INTERVAL,
                        WAKE_INTERVAL, pendingIntent);
            }
        }catch (Exception e){
            // Scheduling failures are only logged; the start still completes, and the remote
            // service has already been started.
            PALog.e(TAG,"e:"+e);
        }

        PackageManager pm = this.getPackageManager();
        // Forces this component enabled, without killing the app, each time the service starts.
        pm.setComponentEnabledSetting(new ComponentName(getPackageName(), DaemonService.class.getName()), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 启动核心service
     */
    private void startRemoteService() {
        //通过ServiceIntent启动远程service
        Intent serviceImIntent = new Intent(getApplicationContext(), PAIMRemoteService.class);
        serviceImIntent.putExtra("type", 0);
        serviceImIntent.setAction("startPing");
        startService(serviceImIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // am and pendingIntent are set only on the AlarmManager path, so this guard skips the
        // cancel when the job path was used.
        if (am != null) {
            am.cancel(pendingIntent);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && jobScheduler != null) {
            jobScheduler.cancel(ScheduleService.DAEMON_JOB_ID);
        }
        PALog.i(TAG, "销毁了 说明杀了进程");
        unregisterReceiver(receiver);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 判断是否前台运行
     *
     * @param context
     * @return true：前台运行, false：后台运行
     */
    private boolean isForeground(Context context) {
        // Returns false for a null context or when no running process has the package name;
        // otherwise reports whether the first matching process has foreground importance.
        boolean isForeground = false;
        if (context == null) {
            return isForeground;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : appList) {
            if (app.processName.equals(context.getPackageName())) {
                isForeground = (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                break;
            }
        }

        return isForeground;
    }

}
