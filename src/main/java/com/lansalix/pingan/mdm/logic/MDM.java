package com.lansalix.pingan.mdm.logic;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lansalix.pingan.mdm.SafetyService;
import com.lansalix.pingan.mdm.YLPPSubService;
import com.lansalix.pingan.mdm.logic.manager.MDMManager;

/**
 * Starts the MDM client: the ids are read, one poll of the server runs now
 * ({@link SafetyService}) and the periodic job ({@link YLPPSubService}) keeps polling.
 */
public class MDM {

    private static final int JOB_ID = 0;
    /** Every 10 minutes, as YLPPSubService schedules itself. */
    private static final long POLL_PERIOD_MS = 600000L;

    public static void start(Context context) {
        MDMManager.init(context);
        context.startService(new Intent(context, SafetyService.class));
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, YLPPSubService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(POLL_PERIOD_MS)
                    .build());
        }
    }
}
