/*
 * JobService that, when started as a service, schedules a persisted periodic job that targets
 * itself. Each time the job fires it starts AliveService and reports the job as finished. This
 * relaunches AliveService about every ten minutes for as long as the scheduler runs the job.
 */
package com.lansalix.pingan.mdm;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;

@TargetApi(21)
public class YLPPSubService extends JobService {

    public static final String SERVICENAME="com.lansalix.pingan.mdm.YLPPSubService";

    /**
     * The fixed id means each reschedule replaces the existing job rather than adding another, so
     * repeated starts do not pile up jobs.
     */
    private int jobId=0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleJob(loadJobInfo());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent(getApplicationContext(), AliveService.class);
        startService(intent);
        // false tells the scheduler the work ended once startService returned, so nothing remains
        // running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a job stopped by the system is not retried outside its periodic schedule.
        return false;
    }

    public void scheduleJob (JobInfo job) {
        JobScheduler jobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(job);
    }

    public JobInfo loadJobInfo() {
        JobInfo.Builder builder = new JobInfo.Builder(jobId,new ComponentName(this,YLPPSubService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // A persisted job survives reboot, which requires the app to hold RECEIVE_BOOT_COMPLETED.
        builder.setPersisted(true);
        builder.setRequiresCharging(false);
        builder.setRequiresDeviceIdle(false);
        // 600000 ms is 10 minutes; the system may shift each run within its flex window.
        builder.setPeriodic(600000);
        return builder.build();
    }
}
