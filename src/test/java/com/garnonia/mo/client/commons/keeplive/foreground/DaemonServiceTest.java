/*
 * Tests the keep-alive chain with Robolectric's recorded service starts and job scheduler. Once
 * the only screen stops, the app must start `DaemonService`. Starting that service must ask
 * `PAIMRemoteService` to start pinging and must leave job `DAEMON_JOB_ID` pending for
 * `ScheduleService`. Running that job must start the daemon again. A second test turns on
 * low-power mode and checks that an unlock broadcast starts no service; it turns the mode off
 * again in `finally`.
 */
package com.garnonia.mo.client.commons.keeplive.foreground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.garnonia.mo.client.commons.keeplive.PowerManager;
import com.garnonia.mo.client.commons.keeplive.timer.ScheduleService;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.pingan.core.im.server.PAIMRemoteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * When the last screen stops, the app starts DaemonService, which starts the IM service for
 * pings and schedules job 1024; that job starts DaemonService again.
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonServiceTest {

    @Test
    public void backgroundStartsDaemonWhichKeepsImServiceAndItselfAlive() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        // Drains the services the app and screen start on their own, so the next service read
        // comes from stopping the screen.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the start itself asks for
        }
        // Stopping the only screen is what sends the app to the background and starts the daemon.
        screen.pause().stop();
        Intent daemon = shadowOf(app).getNextStartedService();
        assertEquals(DaemonService.class.getName(), daemon.getComponent().getClassName());

        // `startCommand(0, 1)` passes no flags and start id 1, as a first plain start would.
        Robolectric.buildService(DaemonService.class, daemon).create().startCommand(0, 1);
        Intent im = shadowOf(app).getNextStartedService();
        assertEquals(PAIMRemoteService.class.getName(), im.getComponent().getClassName());
        assertEquals("startPing", im.getAction());
        // `-1` as default tells a missing type extra apart from the expected 0.
        assertEquals(0, im.getIntExtra(PAIMRemoteService.INTENT_KEY_TYPE, -1));

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo job = jobs.getPendingJob(ScheduleService.DAEMON_JOB_ID);
        assertNotNull(job);
        assertEquals(ScheduleService.class.getName(), job.getService().getClassName());

        // `JobParameters` has no public constructor, so it is built by reflection with only
        // `jobId` set, the one field `onStartJob` is checked against here.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "jobId", ScheduleService.DAEMON_JOB_ID);
        Robolectric.buildService(ScheduleService.class).create().get().onStartJob(params);
        assertEquals(DaemonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** In low-power mode an unlock, which MonitorReceiver hears, does not start the daemon again. */
    @Test
    public void unlockInLowPowerModeLeavesDaemonStopped() {
        Application app = RuntimeEnvironment.getApplication();
        // Low-power mode is switched on before draining, so services it stops or starts do not
        // count as a restart.
        PowerManager.getPowerManager().oneKeyLowPower(app);
        try {
            while (shadowOf(app).getNextStartedService() != null) {
                // services the start itself asks for
            }
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            shadowOf(Looper.getMainLooper()).idle();
            // The looper idle delivers the broadcast first, so an empty queue means the receiver
            // ran and started nothing.
            assertNull(shadowOf(app).getNextStartedService());
        } finally {
            // `destory` runs even on failure, so low-power mode does not stay on for later tests.
            PowerManager.getPowerManager().destory();
        }
    }
}
