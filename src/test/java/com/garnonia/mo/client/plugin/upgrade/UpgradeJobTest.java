package com.garnonia.mo.client.plugin.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.plugin.upgrade.service.UpgradeService;
import com.garnonia.mo.client.plugin.upgrade.view.UpgradeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The check the main screen starts finds a forced release on the backend; the upgrade screen downloads it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    @Rule
    public final AppRun app = new AppRun();

    @Before
    public void publish() throws Exception {
        // The check and download guards and the upgrade data are static: earlier tests in this JVM
        // may have left them set.
        for (String guard : new String[]{"isChecking", "isDownLoading"}) {
            java.lang.reflect.Field field = UpgradeService.class.getDeclaredField(guard);
            field.setAccessible(true);
            field.set(null, false);
        }
        UpgradeActivity.isShow = false;
        UpgradeAppManager.getInstance().clearInstance();
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.publishRelease("1.2.1", "1", "fixes", null, new byte[64 * 1024]);
    }

    /** Runs the UpgradeService the app asked Android to start (Robolectric only records the request). */
    private static void runService(Application context) {
        Intent intent;
        do {
            intent = shadowOf(context).getNextStartedService();
        } while (!UpgradeService.class.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void forcedReleaseFoundByTheMainScreenIsShownAndDownloaded() {
        Application context = RuntimeEnvironment.getApplication();
        MainActivity main = app.logIn("13800000000", "abc123");
        runService(context);
        Intent upgrade = AppRun.nextStarted(main);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        UpgradeActivity dialog = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.findViewById(R.id.upgradeAction).performClick();
        ShadowToast.reset();
        runService(context);
        // The package is downloaded, then refused for install: it isn't signed like the app.
        final String done = context.getString(R.string.upgrade_install_fail);
        // (told on the download's thread, so it may come before or after the "downloaded" toast, and while this reads)
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                try {
                    return ShadowToast.showedToast(done);
                } catch (java.util.ConcurrentModificationException e) {
                    return false; // the download's thread was adding its toast as the list was read
                }
            }
        }));
        assertFalse(new java.io.File(UpgradeAppManager.getInstance().upgradeData.downFilePath).exists());
    }
}
