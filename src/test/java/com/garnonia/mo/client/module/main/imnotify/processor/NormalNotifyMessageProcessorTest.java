package com.garnonia.mo.client.module.main.imnotify.processor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.app.MainApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J91: a chat removed on the user's other device takes its notification off this one. */
@RunWith(RobolectricTestRunner.class)
public class NormalNotifyMessageProcessorTest {

    @Rule
    public final AppRun app = new AppRun();

    private static boolean shows(final NotificationManager nm, final int count) {
        return AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getAllNotifications().size() == count;
            }
        });
    }

    @Test
    public void sessionRemovedElsewhereLosesItsNotification() {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000001", "abc123", "李四");
        app.logIn("13800000000", "abc123");
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        application.setAppCount(0); // the user leaves the app: Android stops its screens
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        app.im.deliver("13800000000", "<message id=\"c1\" type=\"chat\" from=\"13900000001@im.example/android\""
                + " to=\"13800000000@im.example\"><body>在吗</body>"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                + "<property><name>contentType</name><value>0</value></property>"
                + "<property><name>createCST</name><value>1700000000000</value></property>"
                + "</properties></message>");
        assertTrue(shows(nm, 1));

        app.im.deliver("13800000000", "<message id=\"rs1\" type=\"normal\" from=\"13800000000@im.example/pc\""
                + " to=\"13800000000@im.example\"><notify xmlns=\"peimc:multidevice:sync\"><command>ROMOVE_SESSION</command>"
                + "<content>{\"to\":\"13900000001@im.example\",\"type\":\"0\"}</content>"
                + "<msgtime>1700000000000</msgtime></notify></message>");
        assertTrue(shows(nm, 0));
    }
}
