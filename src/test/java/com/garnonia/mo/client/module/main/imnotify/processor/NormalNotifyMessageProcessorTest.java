package com.garnonia.mo.client.module.main.imnotify.processor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.app.MainApplication;
import com.garnonia.mo.client.module.main.MainActivity;
import com.pingan.paimkit.module.chat.manager.PMChatManager;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * J91: a chat removed on the user's other device goes from the session list and takes its
 * notification off this one; a friend muted or unmuted there is so here, his row's mute mark with it.
 */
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

    private static String sync(String id, String command, String content) {
        return "<message id=\"" + id + "\" type=\"normal\" from=\"13800000000@im.example/pc\""
                + " to=\"13800000000@im.example\"><notify xmlns=\"peimc:multidevice:sync\"><command>" + command
                + "</command><content>" + content + "</content><msgtime>1700000000000</msgtime></notify></message>";
    }

    @Test
    public void sessionRemovedElsewhereGoesWithItsNotification() {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000001", "abc123", "李四");
        app.backend.friends.addFriend("13800000000", "13900000001");
        MainActivity main = app.logIn("13800000000", "abc123");
        final View sessions = main.getSupportFragmentManager().findFragmentByTag("SessionFragment").getView();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return PMContactManager.getInstance().getUserInfoFromDB("13900000001") != null;
            }
        }));
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        application.setAppCount(0); // the user leaves the app: Android stops its screens
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        app.im.deliver("13800000000", AppRun.chat("c1", "13900000001", "13800000000", 1700000000000L, "在吗"));
        assertTrue(shows(nm, 1));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "李四");
            }
        }));
        assertTrue(PMChatManager.getInstance().getMsgDisturbSwitch("13900000001"));

        assertFalse(sessions.findViewById(R.id.main_msg_disturb).isShown());

        app.im.deliver("13800000000", sync("ds1", "DISTURB_SWITCH", "{\"to\":\"13900000001@im.example\",\"type\":\"0\",\"status\":\"1\"}"));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !PMChatManager.getInstance().getMsgDisturbSwitch("13900000001")
                        && sessions.findViewById(R.id.main_msg_disturb).isShown();
            }
        }));
        app.im.deliver("13800000000", sync("ds2", "DISTURB_SWITCH", "{\"to\":\"13900000001@im.example\",\"type\":\"0\",\"status\":\"0\"}"));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !sessions.findViewById(R.id.main_msg_disturb).isShown();
            }
        }));

        app.im.deliver("13800000000", sync("rs1", "ROMOVE_SESSION", "{\"to\":\"13900000001@im.example\",\"type\":\"0\"}"));
        assertTrue(shows(nm, 0));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppRun.shows(sessions, "李四");
            }
        }));
        assertFalse(AppRun.shows(sessions, "张三"));
    }
}
