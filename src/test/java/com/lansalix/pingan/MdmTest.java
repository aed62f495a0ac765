/*
 * Drives the MDM client end to end through the AppRun rule: a user logs in, the fake backend's mdm
 * queue holds commands for that phone number, and SafetyService polls for them. Robolectric only
 * records started services, so the test starts the poll itself from the recorded intent. Each test
 * waits with AppRun.await for the server-side status of a command, then checks the effect on
 * Robolectric's DevicePolicyManager, KeyguardManager or the app's files. The device admin is made
 * active before logIn in the tests that need it.
 */
package com.lansalix.pingan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.app.AppRun;
import com.lansalix.pingan.mdm.AdminReceiver;
import com.lansalix.pingan.mdm.SafetyService;
import com.lansalix.pingan.mdm.util.MDMUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

/** The MDM client registers the device at login and carries out what the MDM server asks. */
@RunWith(RobolectricTestRunner.class)
public class MdmTest {

    /**
     * Supplies the fake backend with its mdm queue, logIn and the polling helper await.
     */
    @Rule
    public final AppRun app = new AppRun();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void addUser() {
        MDMUtils.policyManager = null; // a static of the process: drop an earlier test's device service
        app.backend.addUser("13800000005", "abc123", "孙七");
    }

    /** Runs the poll service the login started, as Android would. */
    private ServiceController<SafetyService> runStartedPoll() {
        // Robolectric queues started services in order; this drains the queue until the
        // SafetyService intent, discarding any other service the login started.
        Intent poll = shadowOf(context).getNextStartedService();
        while (poll != null && !SafetyService.class.getName().equals(poll.getComponent().getClassName())) {
            poll = shadowOf(context).getNextStartedService();
        }
        assertNotNull(poll);
        // Building from the recorded intent gives the service the same extras login gave it; start
        // id 1 is the first run, and later runs use 2.
        return Robolectric.buildService(SafetyService.class, poll).create().startCommand(0, 1);
    }

    /**
     * Waits until the server marks the command with this id as Acknowledged, which the tests take
     * as the client having carried it out.
     */
    private void awaitAcknowledged(final String id) {
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Acknowledged".equals(app.backend.mdm.status(id));
            }
        }));
    }

    @Test
    public void loginRegistersTheDeviceAndALockCommandIsCarriedOut() {
        // the user has made the app a device administrator
        shadowOf((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(context, AdminReceiver.class));
        // Login is what registers the device with the MDM server, so the admin must already be
        // active here.
        app.logIn("13800000005", "abc123");
        // the server can address the device once it has registered
        final String[] lock = new String[1];
        // command returns null until the device has registered, so the loop retries; the
        // assignment inside the callable keeps the id for the later status check.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return (lock[0] = app.backend.mdm.command("13800000005", "DeviceLock")) != null;
            }
        }));

        // The lock command is only carried out once the poll service runs, which is why the status
        // wait comes after this.
        runStartedPoll();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Acknowledged".equals(app.backend.mdm.status(lock[0]));
            }
        }));
        // The shadow keyguard reporting locked shows the client really locked the device, not just
        // acknowledged.
        assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
    }

    /** A camera policy that forbids the camera turns it off; removing that policy turns it on again. */
    @Test
    public void cameraPolicyTurnsTheCameraOffAndItsRemovalOnAgain() {
        // The same admin component is used both to activate and to query the camera state.
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, AdminReceiver.class);
        shadowOf(dpm).setActiveAdmin(admin);
        app.logIn("13800000005", "abc123");
        final String[] off = new String[1];
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // A JSON payload with allowCamera false is the policy that should disable the
                // camera.
                return (off[0] = app.backend.mdm.command("13800000005", "{\"PayloadType\":\"Camera\",\"allowCamera\":false}")) != null;
            }
        }));
        // Queued at once without waiting, since the device is registered by now; the test expects
        // this identifier to address the camera policy.
        String removal = app.backend.mdm.command("13800000005", "{\"PayloadType\":\"RemoveProfile\",\"PayloadIdentifier\":\"com.mlinkmdm.camera\"}");

        // The first run of the poll handles the camera command.
        ServiceController<SafetyService> poll = runStartedPoll();
        awaitAcknowledged(off[0]);
        assertTrue(dpm.getCameraDisabled(admin));
        // A second start, id 2, runs the poll again, after which the removal is expected to be
        // acknowledged and the camera enabled.
        poll.startCommand(0, 2);
        awaitAcknowledged(removal);
        assertFalse(dpm.getCameraDisabled(admin));
    }

    /** A wipe the server holds for the user clears the app's files, bar the MDM's own, at login. */
    @Test
    public void pendingWipeClearsTheAppsFilesAtLogin() throws Exception {
        // Two files exist before login: one the wipe should remove and one it should keep.
        context.openFileOutput("chat.cache", Context.MODE_PRIVATE).close();
        context.openFileOutput("strategy", Context.MODE_PRIVATE).close();
        // Queued before login, so the wipe is already pending when the client first registers; its
        // final status is Done rather than Acknowledged.
        final String wipe = app.backend.mdm.wipe("13800000005");
        app.logIn("13800000005", "abc123");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Done".equals(app.backend.mdm.status(wipe));
            }
        }));
        // chat.cache goes while strategy stays, showing the wipe spares that file.
        assertFalse(context.getFileStreamPath("chat.cache").exists());
        assertTrue(context.getFileStreamPath("strategy").exists());
    }
}
