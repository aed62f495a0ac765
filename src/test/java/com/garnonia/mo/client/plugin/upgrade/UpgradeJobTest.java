package com.garnonia.mo.client.plugin.upgrade;

import static com.garnonia.mo.client.module.mologin.accountlogin.AccountJobsTest.await;
import static com.garnonia.mo.client.module.mologin.accountlogin.AccountJobsTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mologin.accountlogin.AccountJobsTest.Condition;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.plugin.upgrade.service.UpgradeService;
import com.garnonia.mo.client.plugin.upgrade.view.UpgradeActivity;
import com.standin.server.AppBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The automatic check finds a forced release on the backend; the upgrade screen downloads it. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeJobTest {

    private AppBackendServer backend;

    @Before
    public void publish() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionName = "1.2.0";
        info.versionCode = 120;
        // The check and download guards and the upgrade data are static: earlier tests in this JVM
        // may have left them set.
        for (String guard : new String[]{"isChecking", "isDownLoading"}) {
            java.lang.reflect.Field field = UpgradeService.class.getDeclaredField(guard);
            field.setAccessible(true);
            field.set(null, false);
        }
        UpgradeActivity.isShow = false;
        UpgradeAppManager.getInstance().clearInstance();
        backend = new AppBackendServer();
        backend.publishRelease("1.2.1", "1", "fixes", null, new byte[64 * 1024]);
        backend.start(8090);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static void runService(Application app) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!UpgradeService.class.getName().equals(intent.getComponent().getClassName()));
        Robolectric.buildService(UpgradeService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void forcedReleaseIsShownAndDownloaded() {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        UpgradeService.actionCheck(app);
        runService(app);
        Intent upgrade = nextStarted(screen);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());

        UpgradeActivity dialog = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
        dialog.onBackPressed();
        assertFalse(dialog.isFinishing());
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dialog.findViewById(R.id.upgradeAction).performClick();
        ShadowToast.reset();
        runService(app);
        // The package is downloaded, then refused for install: it isn't signed like the app.
        final String done = app.getString(R.string.upgrade_install_fail);
        await(new Condition() {
            public boolean met() {
                return done.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertFalse(new java.io.File(UpgradeAppManager.getInstance().upgradeData.downFilePath).exists());
    }
}
