package com.pingan.core.im.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.server.socket.KeepAliveTaskTest;
import com.pingan.core.im.utils.AlarmWaitUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The IM service after a password login from the start, against the IM stand-in on
 * 127.0.0.1:5222 and the backend's IM HTTP channel: connect (its ping: KeepAliveTaskTest), the pull of messages
 * kept while offline, the HTTP channel while the socket is down, the network's loss
 * and return.
 */
@RunWith(RobolectricTestRunner.class)
public class PAIMRemoteServiceTest {

    private static final String ME = "13800000000";
    private static final String BOB = "13900000000";

    @Rule
    public final AppRun app = new AppRun();

    private MainActivity logIn() {
        app.backend.addUser(ME, "abc123", "张三");
        app.backend.addUser(BOB, "abc123", "Bob");
        MainActivity main = app.logIn(ME, "abc123");
        awaitSocket(true);
        return main;
    }

    private static void awaitSocket(final boolean connected) {
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return IMRemoteServiceRequest.getInstance().isSocketConnection() == connected;
            }
        }));
    }

    private static void awaitShown(final View root, final String text) {
        assertTrue(text, AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(root, text);
            }
        }));
    }

    private static View sessions(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("SessionFragment").getView();
    }

    /** A message sent while the user was away is kept; the login says so and the app pulls it. */
    @Test
    public void messagesKeptWhileOfflineArePulledAfterLogin() {
        app.im.deliver(ME, AppRun.chat("off1", BOB, ME, 1700000000000L, "while you were away"));
        MainActivity main = logIn();
        awaitShown(sessions(main), "while you were away");
        awaitShown(sessions(main), "1");
    }

    /**
     * While the socket is down, which the sessions tab's status line tells, the tick
     * polls over HTTP page by page, and a message sent goes over HTTP.
     */
    @Test
    public void socketDownPollsAndSendsOverHttp() {
        final MainActivity main = logIn();
        final String notConnected = main.getString(R.string.login_error_im_not_connect);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppRun.shows(sessions(main), notConnected);
            }
        }));
        app.im.stop();
        awaitShown(sessions(main), notConnected);
        for (int i = 0; i < 51; i++) { // more than a page: the poll asks for the next one
            app.im.deliver(ME, AppRun.chat("http" + i, BOB, ME, 1700000000000L, "over http"));
        }
        KeepAliveTaskTest.nextTick(app.service);
        awaitShown(sessions(main), "51");

        ListView list = (ListView) ((ViewGroup) sessions(main)).getChildAt(2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ((EditText) chat.get().findViewById(R.id.chat_content_et)).setText("answer over http");
        chat.get().findViewById(R.id.chat_send_msg_btn).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !app.im.unread(BOB, ME).isEmpty();
            }
        }));
        chat.pause().stop().destroy();
    }

    /** Losing the network drops the socket; its return logs in with the token again and reconnects. */
    @Test
    public void networkLossDisconnectsAndReturnReconnects() {
        logIn();
        Context context = RuntimeEnvironment.getApplication();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitSocket(false);

        shadowOf(cm).setActiveNetworkInfo(up);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitSocket(true);
    }

    /** The server drops the socket and the phone goes offline: when the reconnect is due, the token login it asks for fails and waits before its next try. */
    @Test
    public void offlineTokenLoginWaitsBeforeTryingAgain() throws Exception {
        logIn();
        final AtomicInteger tokenLogins = new AtomicInteger();
        IRemoteServiceAidlInterface.Stub.asInterface(app.service.onBind(null)).registerCallback(new IRemoteServiceCallback.Stub() {
            public void processPacket(PAPacket packet) {
            }

            public void processStatusPacket(PAPacket packet) {
            }

            public void processIMConnectState(IMConnectState state) {
                if (state.getType() == 11) {
                    tokenLogins.incrementAndGet();
                }
            }

            public void processOfflinePacket(PAPacket packet) {
            }
        });
        app.im.stop();
        awaitSocket(false);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.service.getSystemService(Context.ALARM_SERVICE));
        final ShadowAlarmManager.ScheduledAlarm[] reconnect = new ShadowAlarmManager.ScheduledAlarm[1];
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    if (AlarmWaitUtil.WAIT_TYPE_SOCKET_CREATE.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("waitType"))) {
                        reconnect[0] = alarm;
                    }
                }
                return reconnect[0] != null;
            }
        }));
        ConnectivityManager cm = (ConnectivityManager) app.service.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.backend.stop();

        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        alarms.fireAlarm(reconnect[0]);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return tokenLogins.get() > 0;
            }
        }));
        Thread.sleep(2000);
        assertEquals(1, tokenLogins.get());
    }
}
