package com.garnonia.mo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.SplashActivity;
import com.garnonia.mo.client.module.mologin.util.OutSideShareUtil;
import com.garnonia.mo.client.module.mochat.activity.ShareMessageActivity;
import com.pingan.core.im.client.app.PAIMApi;
import com.standin.server.AppBackendServer;
import com.standin.server.ImSocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The start: the launcher screen opens the login screen while no token is stored, and a password
 * login against the backend (the stand-in on 127.0.0.1:8090) opens the main screen.
 * Run alone, this is the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private AppBackendServer backend;
    private ImSocketServer im;

    @Before
    public void startServers() throws Exception {
        // the client config is process-wide: a token left by an earlier test would skip the login
        PAIMApi.getInstance().removeAccessToken();
        backend = new AppBackendServer();
        backend.addUser("13800000000", "abc123", "张三");
        backend.start(8090);
        im = new ImSocketServer(backend);
        im.start(5222);
    }

    @After
    public void stopServers() {
        im.stop();
        backend.stop();
    }

    @Test
    public void splashOpensLoginAndPasswordLoginOpensMain() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        startAndLogIn(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(PAIMApi.getInstance().hasAccessToken());
    }

    @Test
    public void pictureSharedInFromAnotherAppOpensTheShareScreenAfterLogin() {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/DCIM/a.jpg")));
        Intent main = startAndLogIn(send);
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Intent share = shadowOf(mainActivity).getNextStartedActivity();
        assertEquals(ShareMessageActivity.class.getName(), share.getComponent().getClassName());
        OutSideShareUtil.clearData();
    }

    /** Opens the launcher screen with the given intent, logs in there, and returns the main screen's intent. */
    private Intent startAndLogIn(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_psw)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();

        Intent main = null;
        long end = System.currentTimeMillis() + 20000;
        while (main == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(login).getNextStartedActivity();
            if (main == null) {
                try { Thread.sleep(50); } catch (InterruptedException e) { break; }
            }
        }
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }
}
