/*
 * Drives the app end to end through the AppRun rule: users are added to its backend, one logs in,
 * and chat stanzas are pushed to that user with app.im.deliver. Each test calls inBackground
 * first, which logs in, waits for the IM socket and sets the app's count to 0 so that no screen
 * counts as shown. The tests then wait for the notification manager's shadow to hold a given
 * number of notifications and fire one notification's content intent. They check that the started
 * intent targets ChatActivity and that the activity built from it shows the right chat.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.app.MainApplication;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.pingan.core.im.server.IMRemoteServiceRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A chat message the IM server delivers while no screen of the app is shown posts a system
 * notification with its text, which opens the sender's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessageNotifyManagerTest {

    @Rule
    public final AppRun app = new AppRun();

    /**
     * True once the shadow holds exactly count notifications. One more or fewer both fail, so each
     * step checks the total after a single added message.
     */
    private static boolean shows(final NotificationManager nm, final int count) {
        return AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getAllNotifications().size() == count;
            }
        });
    }

    /** 张三 logs in beside Bob and Carol, connects, then leaves the app. */
    private NotificationManager inBackground() {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000000", "abc123", "Bob");
        app.backend.addUser("13700000000", "abc123", "Carol");
        app.logIn("13800000000", "abc123");
        // The deliveries below go to the logged-in user over the IM connection, so the login must
        // have connected the socket first.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return IMRemoteServiceRequest.getInstance().isSocketConnection();
            }
        }));
        // the home key: every screen stopped (Robolectric keeps the finished launcher and login screens started)
        Application application = RuntimeEnvironment.getApplication();
        ((MainApplication) application).setAppCount(0);
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Two friends write while the app is in the background: each gets a notification, and the second one opens its own chat. */
    @Test
    public void chatsArrivingInBackgroundAreNotifiedAndOpenTheirChat() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        NotificationManager nm = inBackground();
        // The first chat, from the second user to the logged-in one. Its notification text is
        // expected to start with the sender's display name and a full-width colon, then the
        // message.
        app.im.deliver("13800000000", AppRun.chat("n1", "13900000000", "13800000000", 1700000000000L, "are you there"));
        assertTrue(shows(nm, 1));
        CharSequence text = shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
        // Only the start of the text is checked; the actual text is passed as the failure message.
        assertTrue(String.valueOf(text), String.valueOf(text).startsWith("Bob：are you"));

        app.im.deliver("13800000000", AppRun.chat("n2", "13700000000", "13800000000", 1700000000000L, "lunch?"));
        assertTrue(shows(nm, 2));
        // The notification is found by its sender's prefix rather than taken by index, so the
        // shadow's order does not matter. When several match, the last one wins.
        Notification second = null;
        for (Notification shown : shadowOf(nm).getAllNotifications()) {
            if (String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("Carol：")) {
                second = shown;
            }
        }
        // Fires the content intent as a tap on the notification would; the started activity is
        // then read from the application's shadow.
        second.contentIntent.send();
        Intent open = shadowOf(application).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // Builds the chat from the notification's own intent and waits for the message text, which
        // checks that the intent named the right conversation.
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(chat.getWindow().getDecorView(), "lunch?");
            }
        }));
    }

    /** Bob writes, then writes privately, while Carol's chat is notified first: the private notification opens Bob's private chat. */
    @Test
    public void privateChatAfterNormalChatOpensItsOwnChat() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        NotificationManager nm = inBackground();
        // The third user's message is notified first, so the later private notification is not the
        // only one for its sender.
        app.im.deliver("13800000000", AppRun.chat("p1", "13700000000", "13800000000", 1700000000000L, "lunch?"));
        assertTrue(shows(nm, 1));
        app.im.deliver("13800000000", AppRun.chat("p2", "13900000000", "13800000000", 1700000000000L, "are you there"));
        assertTrue(shows(nm, 2));
        // A copy of the two notifications shown so far. Removing them from the later list leaves
        // only the one the private message added, whatever the order.
        List<Notification> before = new ArrayList<Notification>(shadowOf(nm).getAllNotifications());
        // msgType 1: a private message
        app.im.deliver("13800000000", AppRun.chat("p3", "13900000000", "13800000000", 1700000000000L, "just us")
                .replace("<name>msgType</name><value>0", "<name>msgType</name><value>1"));
        assertTrue(shows(nm, 3));
        List<Notification> shown = new ArrayList<Notification>(shadowOf(nm).getAllNotifications());
        shown.removeAll(before);
        shown.get(0).contentIntent.send();
        Intent open = shadowOf(application).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        // The private chat is keyed by the sender's number with a private_ prefix, which tells it
        // apart from the normal chat with the same sender.
        assertEquals("private_13900000000", open.getStringExtra("extra_username"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().visible().get();
        assertTrue(AppRun.shows(chat.getWindow().getDecorView(), "Bob"));
    }
}
