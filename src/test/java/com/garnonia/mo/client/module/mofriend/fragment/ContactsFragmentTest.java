/*
 * Logs a user in with one accepted friend and one unanswered request on the backend, opens the
 * contacts tab, and checks listing, deleting through a row's slide-out button, a delayed banner
 * outliving the tab, and a first load of more than 500 friends showing each friend once.
 * logInWithFriends, contactsTab and row are public static and are used by other test classes; main
 * and list are set by openContactsTab or directly, then read within the same test.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import static com.garnonia.mo.client.app.AppRun.await;
import static com.garnonia.mo.client.app.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The contacts tab lists the friends the roster sync brings; a row's delete removes the friend. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    @Rule
    public final AppRun app = new AppRun();

    /**
     * A fresh instance per test means these never carry over between tests.
     */
    private MainActivity main;
    private ListView list;

    private void openContactsTab() {
        main = logInWithFriends(app);
        list = contactsTab(main, "李四");
    }

    @Test
    public void listsTheFriendsButNotTheOnesAsked() {
        openContactsTab();
        // The unanswered request must not produce a row, so row finds no position.
        assertEquals(-1, row(list, "李五"));
    }

    @Test
    public void deleteRemovesTheFriendFromTheRosterAndTheList() {
        openContactsTab();
        // Positions come from the ListView's adapter, so they count header views too.
        final int row = row(list, "李四");
        // setSelection scrolls the row into view so it gets a child view; the await waits until it
        // is shown.
        list.setSelection(row);
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(list, "李四");
            }
        }));
        // getChildAt indexes only the laid-out children, so the adapter position is shifted by the
        // first visible position.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.slides_item_delete).performClick();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // row returns -1 once the friend's row is gone from the adapter.
                return row(list, "李四") == -1;
            }
        }));
    }

    /** The search screen's result brings the banner back 600 ms on; the tab going away before then crashes nothing. */
    @Test
    public void bannerAfterSearchOutlivesTheTab() throws Exception {
        openContactsTab();
        // A one-slot array lets the anonymous handler store the exception for the assertion below.
        final Throwable[] crash = new Throwable[1];
        // The previous default handler is kept and restored in the finally block so later tests do
        // not inherit this one.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                crash[0] = e;
            }
        });
        try {
            main.findViewById(R.id.search_layout_inout).performClick();
            // Hands back a cancelled result from the search screen, which sets off the delayed
            // banner.
            shadowOf(main).receiveResult(AppRun.nextStarted(main), Activity.RESULT_CANCELED, null);
            Fragment tab = main.getSupportFragmentManager().findFragmentByTag("ContactsFragment");
            // commitNow removes the tab synchronously, so it is gone before the delay runs out.
            main.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
            // Sleeps past the 600 ms delay, then drains the main looper so any due task runs with
            // the tab already removed.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Any exception that reached the default handler from any thread fails the test here.
        assertNull(crash[0]);
    }

    /** A first load of more than 500 friends comes page by page and from the loader: the list ends with each friend once. */
    @Test
    public void aLargeFirstLoadListsEachFriendOnce() throws Exception {
        // Adds 500 friends whose numbers are "136" plus the index padded to eight digits, so index
        // 7 gives 13600000007; with the friend added by logInWithFriends the total is 501.
        for (int i = 0; i < 500; i++) {
            app.backend.addUser(String.format("136%08d", i), "abc123", "友" + i);
            app.backend.friends.addFriend("13800000000", String.format("136%08d", i));
        }
        main = logInWithFriends(app);
        // Waits until the contact manager holds all the friends before the tab is opened.
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PMContactManager.getInstance().getFriendsContactList().size() > 500;
            }
        }));
        ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        // Commits the tab's transaction at once so the contact list exists for findViewById.
        main.getSupportFragmentManager().executePendingTransactions();
        list = (ListView) main.findViewById(R.id.main_contact_list);
        final List<Integer> counts = new ArrayList<Integer>();
        // Records the row count at every data change, so a moment with duplicate rows leaves a
        // count above the friend total.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                counts.add(list.getAdapter().getCount());
            }
        });
        // Header and footer rows are subtracted so only friend rows are compared.
        final int headers = list.getHeaderViewsCount() + list.getFooterViewsCount();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - headers == PMContactManager.getInstance().getFriendsContactList().size();
            }
        }));
        // Background page loads may still post results; the sleep and idle let them land before
        // the final count.
        Thread.sleep(1000); // the page tasks still running
        shadowOf(Looper.getMainLooper()).idle();
        counts.add(list.getAdapter().getCount());
        // The largest count seen must equal the friend total: with 501 friends and one header, a
        // maximum of 502 passes and anything above it means a friend appeared twice.
        assertEquals("rows after each load: " + counts, PMContactManager.getInstance().getFriendsContactList().size(),
                java.util.Collections.max(counts) - headers);
    }

    /** Logs in 张三, whose friend on the backend is 李四 and who has asked 李五 (no answer yet). */
    public static MainActivity logInWithFriends(AppRun app) {
        // Three users: the one who logs in, an accepted friend and a contact asked with a message
        // but not yet answered.
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000000", "abc123", "李四");
        app.backend.addUser("13700000000", "abc123", "李五");
        app.backend.friends.addFriend("13800000000", "13900000000");
        app.backend.friends.addFriendRequest("13800000000", "13700000000", "我是张三");
        return app.logIn("13800000000", "abc123");
    }

    /** Taps the contacts tab and returns its list once it holds the named contact. */
    public static ListView contactsTab(final MainActivity main, final String name) {
        ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        // A one-slot array lets the callable hand the found list back.
        final ListView[] list = new ListView[1];
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list[0] = (ListView) main.findViewById(R.id.main_contact_list);
                // The match must sit above position 0, so a contact at the very first position
                // would not count.
                return list[0] != null && row(list[0], name) > 0;
            }
        }));
        return list[0];
    }

    /** The list position of the contact shown under this name, or -1. */
    public static int row(ListView list, String name) {
        // Walks every adapter position including headers, skips items that are not FriendsContact,
        // and returns the first whose display name matches.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FriendsContact && name.equals(((FriendsContact) item).getDisplay())) {
                return i;
            }
        }
        return -1;
    }
}
