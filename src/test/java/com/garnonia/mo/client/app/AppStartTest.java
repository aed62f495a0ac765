package com.garnonia.mo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.SplashActivity;
import com.garnonia.mo.client.module.mologin.util.OutSideShareUtil;
import com.garnonia.mo.client.module.mochat.activity.ShareMessageActivity;
import com.pingan.core.im.client.app.PAIMApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Rule
    public final AppRun app = new AppRun();

    @Before
    public void addUser() {
        app.backend.addUser("13800000000", "abc123", "张三");
    }

    @Test
    public void splashOpensLoginAndPasswordLoginOpensMain() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        app.logIn("13800000000", "abc123");
        assertTrue(PAIMApi.getInstance().hasAccessToken());
    }

    @Test
    public void pictureSharedInFromAnotherAppOpensTheShareScreenAfterLogin() {
        Intent send = new Intent(Intent.ACTION_SEND).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/DCIM/a.jpg")));
        MainActivity main = app.logIn(send, "13800000000", "abc123");
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareMessageActivity.class.getName(), share.getComponent().getClassName());
        OutSideShareUtil.clearData();
    }
}
