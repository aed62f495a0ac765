package com.garnonia.mo.client.module.main.imnotify.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.app.ImService;
import com.garnonia.mo.client.app.MainApplication;
import com.garnonia.mo.client.module.main.MessageNotifyManager;
import com.pingan.core.im.server.IMRemoteServiceRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * J81: a chat message the IM server delivers while no screen of the app is shown posts a system
 * notification with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessageNotifyManagerTest {

    @Rule
    public final AppRun app = new AppRun();
    @Rule
    public final ImService imService = new ImService();

    @Test
    public void chatArrivingInBackgroundIsNotified() {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000000", "abc123", "Bob");
        // one application a process: the notifier of an earlier test's application goes
        ReflectionHelpers.setStaticField(MessageNotifyManager.class, "mInstance", null);
        app.logIn("13800000000", "abc123");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return IMRemoteServiceRequest.getInstance().isSocketConnection();
            }
        }));
        // the home key: every screen stopped (Robolectric keeps the finished launcher and login screens started)
        ((MainApplication) RuntimeEnvironment.getApplication()).setAppCount(0);
        app.im.deliver("13800000000", "<message id=\"n1\" type=\"chat\" from=\"13900000000@im.example/android\""
                + " to=\"13800000000@im.example\"><body>are you there</body>"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                + "<property><name>contentType</name><value>0</value></property>"
                + "<property><name>createCST</name><value>1700000000000</value></property></properties></message>");
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(nm).getAllNotifications().isEmpty();
            }
        }));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        CharSequence text = shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
        assertTrue(String.valueOf(text), String.valueOf(text).startsWith("Bob：are you"));
    }
}
