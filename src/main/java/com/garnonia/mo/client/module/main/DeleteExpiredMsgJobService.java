/*
 * A periodic JobScheduler job that runs the shared DeleteExpiredMsgService.deleteExpiredMsg on the
 * BackgroundHandler pool.
 */
package com.garnonia.mo.client.module.main;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * Android 5.0 and later: a periodic job that removes the expired messages of secret chats
 * (DeleteExpiredMsgService.deleteExpiredMsg). MainActivity schedules it and cancels it in
 * onDestroy.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DeleteExpiredMsgJobService extends JobService {

    /**
     * Fixed id, so scheduling again replaces the pending job and cancelScheduleJob finds it.
     */
    private static final int JOB_ID = 2048;

    /**
     * JobScheduler's shortest period.
     */
    private static final long INTERVAL = 15 * 60 * 1000;

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo info = new JobInfo.Builder(JOB_ID, new ComponentName(context, DeleteExpiredMsgJobService.class))
                .setPeriodic(INTERVAL)
                .build();
        scheduler.schedule(info);
    }

    public static void cancelScheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(JOB_ID);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // onStartJob runs on the main thread, so the database work is handed to the pool.
        BackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                DeleteExpiredMsgService.deleteExpiredMsg();
                // false reports success, so the system applies no retry backoff.
                jobFinished(params, false);
            }
        });
        // true tells the system the work goes on after this returns, until jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a job stopped early is not retried; the next period still runs.
        return false;
    }
}
