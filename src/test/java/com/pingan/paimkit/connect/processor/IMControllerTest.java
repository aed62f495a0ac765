/*
 * Drives the app end to end through the AppRun rule. Its backend holds users and groups, and its
 * im object delivers stanzas to a user and reports what the server still holds as unread between
 * two parties. Before each test, three users and a group containing all of them are created, Alice
 * logs in, and the test waits for the socket. The tests then deliver stanzas or click through
 * activities. Every check runs inside AppRun.await, because the effects on views, the message
 * table and the server's unread state appear asynchronously.
 */
package com.pingan.paimkit.connect.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.GroupChatListActivity;
import com.garnonia.mo.client.module.mochat.util.DateFormatManager;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.plugins.syncdata.IMDataSyncController;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/**
 * Group chat: chat messages and multi-device events from the IM server through the processors IMController registers into
 * the sessions tab, counted there and on the tab's button; opening the chat clears the count and
 * tells the server the chat is read.
 */
@RunWith(RobolectricTestRunner.class)
public class IMControllerTest {

    /**
     * Usernames are phone numbers, and logIn gives every user the same password.
     */
    private static final String ALICE = "13800000000";
    private static final String BOB = "13900000000";
    private static final String CAROL = "13700000000";

    @Rule
    public final AppRun app = new AppRun();

    private MainActivity main;
    private String group;

    @Before
    public void logIn() {
        app.backend.addUser(ALICE, "abc123", "Alice");
        app.backend.addUser(BOB, "abc123", "Bob");
        app.backend.addUser(CAROL, "abc123", "Carol");
        group = app.backend.groups.addGroup("Team", "0", BOB, ALICE, CAROL);
        // Marks the group as saved to Alice's contacts. The group test expects it to be the one
        // row of her group chat list.
        app.backend.groups.saveToContacts(group, ALICE, true);
        // the sync after login skips a login within 10 s of the last one: a new controller, as in a new process
        IMDataSyncController.sInstance = null;
        main = app.logIn(ALICE, "abc123");
        // Waits for the IM socket to connect; no stanza is delivered before this.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return IMRemoteServiceRequest.getInstance().isSocketConnection();
            }
        }));
    }

    @Test
    public void incomingChatIsCountedOnceAndOpeningItClearsIt() {
        long now = System.currentTimeMillis();
        // The message id "m1" is what makes the next delivery a duplicate rather than a second
        // message.
        app.im.deliver(ALICE, AppRun.chat("m1", BOB, ALICE, now, "hello"));
        app.im.deliver(ALICE, AppRun.chat("m1", BOB, ALICE, now, "hello")); // the server sends it again: counted once
        // Both views are captured once and read again in every await callback, so the callbacks
        // poll until the asynchronous processing has updated them.
        final View sessions = main.getSupportFragmentManager().findFragmentByTag("SessionFragment").getView();
        final View tab = main.findViewById(R.id.main_bottom_container).findViewWithTag("SessionFragment");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "hello");
            }
        }));
        // an older message, taken in last: counted, while the row keeps the newer one
        app.im.deliver(ALICE, AppRun.chat("m2", BOB, ALICE, now - 60000, "again"));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // "2" must show both on the session row and on the tab button, as the unread
                // count. The row must still show "hello" and the time of now, formatted as the
                // chat list formats it, rather than the older message's text or time.
                return AppRun.shows(sessions, "Bob") && AppRun.shows(sessions, "2") && AppRun.shows(tab, "2")
                        && AppRun.shows(sessions, "hello") && AppRun.shows(sessions, DateFormatManager.Factory.create(DateFormatManager.Model.ChatList).format(now));
            }
        }));
        // Before the chat is opened, the server still holds Bob's messages to Alice as unread.
        assertFalse(app.im.unread(ALICE, BOB).isEmpty());

        // The list is taken as child 2 of the fragment's root view, so changing the order of that
        // layout breaks this lookup.
        ListView list = (ListView) ((ViewGroup) sessions).getChildAt(2);
        // Clicking the first row, Bob's chat, starts ChatActivity. The shadow captures the intent
        // instead of launching it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        final ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, open).setup();
        // The activity is run from create to resume and then to destroy. This is all the test does
        // before expecting the count to clear.
        chat.pause().stop().destroy(); // back to the sessions tab
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "Bob") && !AppRun.shows(sessions, "2") && !AppRun.shows(tab, "2");
            }
        }));
        // This is a separate wait, because the server's unread state for Alice and Bob empties
        // independently of the view update.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.im.unread(ALICE, BOB).isEmpty();
            }
        }));
    }

    /** Group chat: a message sent in a group's chat goes to each other member the backend holds for the group. */
    @Test
    public void groupMessageGoesToTheOtherMembers() {
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        // Runs the main looper's pending work so the tab switch completes before
        // group_chat_container is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.group_chat_container).performClick();
        GroupChatListActivity groups = Robolectric.buildActivity(GroupChatListActivity.class, AppRun.nextStarted(main)).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.group_chat_list);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is null until the groups load. A count of exactly 1 shows that the
                // group is listed once.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1 && AppRun.shows(list, "Team");
            }
        }));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(groups)).setup();
        ((EditText) chat.get().findViewById(R.id.chat_content_et)).setText("hello team");
        chat.get().findViewById(R.id.chat_send_msg_btn).performClick();
        // Both other members must receive the message, while the sender gets no unread copy.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !app.im.unread(BOB, group).isEmpty() && !app.im.unread(CAROL, group).isEmpty();
            }
        }));
        assertTrue(app.im.unread(ALICE, group).isEmpty());
        chat.pause().stop().destroy();
    }

    /** A message the user deleted on another device goes from this one too. */
    @Test
    public void messageDeletedOnAnotherDeviceGoesHere() {
        app.im.deliver(ALICE, AppRun.chat("m1", BOB, ALICE, System.currentTimeMillis(), "hello"));
        // Opened with Bob's username; message m1 from Bob is looked up through it.
        final ChatMessgeDao messages = new ChatMessgeDao(PMDataManager.defaultDbHelper(), BOB);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getChatMessageById("m1") != null;
            }
        }));
        // A stanza from Alice's own account on another resource (/pc) to herself. It carries a
        // delhistory notify naming m1 and its sender Bob under type chat.
        app.im.deliver(ALICE, "<message id=\"d1\" type=\"normal\" from=\"" + ALICE + "@im.example/pc\" to=\"" + ALICE
                + "@im.example\"><notify xmlns=\"paic:msg:delhistory\"><command>DEL_HISTORY_MSG</command>"
                + "<messageIdItems type=\"chat\"><messageIdItem><msgId>m1</msgId><msgFrom>" + BOB
                + "@im.example</msgFrom></messageIdItem></messageIdItems></notify></message>");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getChatMessageById("m1") == null;
            }
        }));
    }
}
