/*
 * A job-scheduler service that the system calls for two job ids, done all on the main thread. The
 * daemon job starts DaemonService. The heartbeat job calls heartBeat, which queues the same
 * heartbeat job again, so each run schedules the next and the chain repeats. onStartJob returns
 * false, which marks each job as finished as soon as it returns. The JobScheduler handle is
 * fetched on first use and then cached.
 */
package com.garnonia.mo.client.commons.keeplive.timer;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garnonia.mo.client.commons.keeplive.foreground.DaemonService;
import com.pingan.core.im.log.PALog;

/**
 * 5.0使用任务调度机制实现进程保活
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScheduleService extends JobService {

    /**
     * 定时任务Job ID
     */
    public static final int DAEMON_JOB_ID = 1024;

    /**
     * 心跳间隔时间,单位毫秒
     */
    public static final long HEART_BEAT_INTERVAL = 1000 * 60;

    /**
     * 心跳任务id
     */
    public static final int HEART_BEAT_JOB_ID = 512;

    /**
     * Only the schedule-failure warning uses this tag; the other log lines use the "DaemonService"
     * tag.
     */
    private static final String TAG = "ScheduleService";

    /**
     * Null until heartBeat first runs, which looks it up and keeps it for later calls.
     */
    private  JobScheduler jobScheduler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PALog.d("DaemonService", "job scheduler create");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // 运行在主线程
        int jobId = params.getJobId();
        PALog.d("DaemonService", "job id is " + jobId);

        // Any job id other than these two is only logged and does nothing.
        if (jobId == DAEMON_JOB_ID) {
            Intent daemonService = new Intent(getApplicationContext(), DaemonService.class);
            startService(daemonService);
            PALog.d("DaemonService", "正常进程保活服务");
        } else if (jobId == HEART_BEAT_JOB_ID) {
            heartBeat();
            PALog.d("DaemonService", "开始启动心跳");
        }
        // False tells the system the work finished synchronously, so jobFinished never needs to be
        // called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule a job it stops early.
        return false;
    }

    /**
     * 心跳调度
     */
    public void heartBeat(){
        // Reusing HEART_BEAT_JOB_ID replaces any pending heartbeat job, so only one is ever
        // queued. Each run comes at least HEART_BEAT_INTERVAL (60,000 ms) after it was scheduled.
        JobInfo.Builder jobbuilder = new JobInfo.Builder(HEART_BEAT_JOB_ID,
                new ComponentName(getPackageName(), ScheduleService.class.getName()));
        // 最短延迟一个心跳间隔后再执行
        jobbuilder.setMinimumLatency(HEART_BEAT_INTERVAL);
        // 设置有网络情况下才允许调度该任务
        jobbuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        if (jobScheduler == null) {
            jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        }
        // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0). On failure the chain of
        // heartbeats ends, with only this log line.
        if (jobScheduler.schedule(jobbuilder.build()) <= 0) {
            PALog.w(TAG, "heart beat schedule error！");
        }
    }
}
