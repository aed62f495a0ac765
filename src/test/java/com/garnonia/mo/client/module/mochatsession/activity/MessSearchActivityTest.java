/*
 * Drives the message search end to end under the AppRun rule. Users and friends are created on the
 * fake backend, the user logs in, and messages arrive through the fake IM. Clicks are then
 * replayed on the session list, MessSearchActivity and MessSearchDetailListActivity. Each screen
 * is started by hand with Robolectric from the intent the previous screen fired, read with
 * nextStarted. Lists fill in the background, so every lookup goes through await before a row is
 * clicked.
 */
package com.garnonia.mo.client.module.mochatsession.activity;

import static com.garnonia.mo.client.app.AppRun.await;
import static com.garnonia.mo.client.app.AppRun.nextStarted;
import static com.garnonia.mo.client.app.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.MessSearchDetailListActivity;
import com.garnonia.mo.client.module.mochatsession.fragment.SessionFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The message search lists the chats whose received messages hold the word; "more" lists them all,
 * a chat with several hits lists its hits, and a hit opens the chat at that message.
 */
@RunWith(RobolectricTestRunner.class)
public class MessSearchActivityTest {

    /**
     * Alice's phone number is both her login and the jid that messages are addressed to.
     */
    private static final String ALICE = "13800000001";

    @Rule
    public final AppRun app = new AppRun();

    /** Taps the row that shows this text, once it is shown, and returns what the activity starts. */
    public static Intent tap(final Activity activity, final View root, final String text) {
        // Waits until the text appears anywhere under root, and fails the test if await returns
        // false.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return shows(root, text);
            }
        }));
        // Scans only the direct children of root, and clicks every child that shows the text, not
        // just the first.
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View row = ((ViewGroup) root).getChildAt(i);
            if (shows(row, text)) {
                row.performClick();
            }
        }
        // Returns the intent of the activity that the click started.
        return nextStarted(activity);
    }

    @Test
    public void searchFindsTheMessagesAndOpensTheChatAtOne() {
        app.backend.addUser(ALICE, "abc123", "Alice");
        String[] names = {"Bob", "Carol", "Dave", "Eve"};
        for (int i = 0; i < names.length; i++) {
            // The numbers run from 13800000010 for Bob to 13800000013 for Eve.
            app.backend.addUser("1380000001" + i, "abc123", names[i]);
            app.backend.friends.addFriend(ALICE, "1380000001" + i);
        }
        MainActivity main = app.logIn(ALICE, "abc123");
        long now = System.currentTimeMillis();
        // Bob sends two matching messages ten seconds apart, one of them capitalised, so his chat
        // is the one with several hits.
        app.im.deliver(ALICE, AppRun.chat("b1", "13800000010", ALICE, now - 50000, "lunch at noon?"));
        app.im.deliver(ALICE, AppRun.chat("b2", "13800000010", ALICE, now - 40000, "Lunch is late"));
        for (int i = 1; i < names.length; i++) {
            // Carol, Dave and Eve each send one matching message.
            app.im.deliver(ALICE, AppRun.chat("m" + i, "1380000001" + i, ALICE, now - 30000, "lunch with " + names[i]));
        }
        final Fragment sessions = main.getSupportFragmentManager().findFragmentByTag(SessionFragment.class.getSimpleName());
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // The session list is the third child of the fragment's root view. It must hold
                // the four chats, and the text "2" must be on screen, before the search starts.
                return ((ListView) ((ViewGroup) sessions.getView()).getChildAt(2)).getCount() == 4 && shows(sessions.getView(), "2");
            }
        }));
        sessions.getView().findViewById(R.id.layout_search).performClick();
        // The search screen is built from the intent that the search bar's click fired.
        MessSearchActivity search = Robolectric.buildActivity(MessSearchActivity.class, nextStarted(main)).setup().visible().get();
        // The input field must take more than half the width of the search bar.
        assertTrue(search.findViewById(R.id.search_et).getWidth() > search.findViewById(R.id.searchView).getWidth() / 2);
        ((EditText) search.findViewById(R.id.search_et)).setText("lunch");
        assertTrue(((ImageView) search.findViewById(R.id.icon_delete)).getDrawable() != null); // the clear button shows
        // The first results page links to the full chat log list.
        Intent more = tap(search, search.findViewById(R.id.search_ll), search.getString(R.string.see_more_chat_log));
        final MessSearchActivity all = Robolectric.buildActivity(MessSearchActivity.class, more).setup().visible().get();
        assertTrue(await(new Callable<Boolean>() { // the search runs in the background
            public Boolean call() {
                return shows(all.findViewById(R.id.search_ll), "lunch with Eve");
            }
        }));
        // Bob has two hits, so his row opens the hit list instead of the chat.
        Intent hits = tap(all, all.findViewById(R.id.search_ll), "Bob");
        assertEquals(MessSearchDetailListActivity.class.getName(), hits.getComponent().getClassName());
        MessSearchDetailListActivity list = Robolectric.buildActivity(MessSearchDetailListActivity.class, hits).setup().visible().get();
        // The capitalised message is listed for the search "lunch", so the match ignores case.
        Intent chat = tap(list, list.findViewById(R.id.lv_matched_result), "Lunch is late");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13800000010", chat.getStringExtra("extra_username"));
        // The chat opens at the message by its time, now minus 40000, which is carried as the
        // message index extra.
        assertEquals(now - 40000, chat.getLongExtra("extra_searchchat_messageindex", -1));
    }

    @Test
    public void moreContactsOpensTheChatWithTheTappedContact() {
        app.backend.addUser(ALICE, "abc123", "Alice");
        // Every name contains "bob" only when case is ignored, since the typed text is lower-case.
        String[] names = {"Bob", "Bobby", "Bobo", "Bobbie"};
        for (int i = 0; i < names.length; i++) {
            app.backend.addUser("1380000001" + i, "abc123", names[i]);
            app.backend.friends.addFriend(ALICE, "1380000001" + i);
        }
        MainActivity main = app.logIn(ALICE, "abc123");
        final Fragment sessions = main.getSupportFragmentManager().findFragmentByTag(SessionFragment.class.getSimpleName());
        sessions.getView().findViewById(R.id.layout_search).performClick();
        MessSearchActivity search = Robolectric.buildActivity(MessSearchActivity.class, nextStarted(main)).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("bob");
        // With four matching contacts, the first page offers the full contacts list.
        Intent more = tap(search, search.findViewById(R.id.search_ll), search.getString(R.string.see_more_contacts));
        MessSearchActivity all = Robolectric.buildActivity(MessSearchActivity.class, more).setup().visible().get();
        Intent chat = tap(all, all.findViewById(R.id.search_ll), "Bobby");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Bobby was added second, so his number is 13800000011.
        assertEquals("13800000011", chat.getStringExtra("extra_username"));
    }
}
