/*
 * Exercises ContactsSearchActivity after logging in through ContactsFragmentTest's
 * logInWithFriends and opening the contacts tab with contactsTab. The first test types part of a
 * name, checks that only friends are listed, and checks that tapping one opens the chat with that
 * friend. The second test adds three more friends so the results offer "more", which opens
 * MessSearchActivity listing every match. Results fill in the background, so the checks go through
 * await before any click.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.app.AppRun.await;
import static com.garnonia.mo.client.app.AppRun.shows;
import static com.garnonia.mo.client.module.mofriend.fragment.ContactsFragmentTest.contactsTab;
import static com.garnonia.mo.client.module.mofriend.fragment.ContactsFragmentTest.logInWithFriends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochatsession.activity.MessSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The contacts search finds the friends whose name holds the typed text; a hit opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactsSearchActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void searchFindsTheFriendsByNameAndOpensTheChat() {
        MainActivity main = logInWithFriends(app);
        contactsTab(main, "李四");
        // The search bar on the main screen fires the intent that the search activity is built
        // from.
        main.findViewById(R.id.search_layout_inout).performClick();
        Intent search = AppRun.nextStarted(main);
        final ContactsSearchActivity activity = Robolectric.buildActivity(ContactsSearchActivity.class, search)
                .setup().visible().get();
        ((EditText) activity.findViewById(R.id.search_et)).setText("李");
        final ViewGroup results = (ViewGroup) activity.findViewById(R.id.search_ll);
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(results, "李四");
            }
        }));
        assertFalse(shows(results, "李五")); // asked by 张三, not yet a friend

        // Clicks only rows whose tv_nick text is exactly 李四. Rows without a tv_nick are skipped by
        // the null check.
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView name = (TextView) results.getChildAt(i).findViewById(R.id.tv_nick);
            if (name != null && "李四".equals(name.getText().toString())) {
                results.getChildAt(i).performClick();
            }
        }
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Checks only that 李四's number appears somewhere in the chat intent's extras, not which
        // key holds it.
        assertTrue(chat.getExtras().toString().contains("13900000000"));
    }

    /** Past three friends found, "more" opens the global search on the contacts, which lists them all. */
    @Test
    public void moreOpensTheGlobalSearchListingEveryFriendFound() {
        // Adds 李1 to 李3, numbers 13900000001 to 13900000003, as friends of 13800000000 before
        // logInWithFriends runs. Together with 李四, more than three friends then match 李.
        for (int i = 1; i <= 3; i++) {
            app.backend.addUser("1390000000" + i, "abc123", "李" + i);
            app.backend.friends.addFriend("13800000000", "1390000000" + i);
        }
        MainActivity main = logInWithFriends(app);
        contactsTab(main, "李3");
        main.findViewById(R.id.search_layout_inout).performClick();
        ContactsSearchActivity activity = Robolectric.buildActivity(ContactsSearchActivity.class, AppRun.nextStarted(main))
                .setup().visible().get();
        ((EditText) activity.findViewById(R.id.search_et)).setText("李");
        final ViewGroup results = (ViewGroup) activity.findViewById(R.id.search_ll);
        // The "more" row's label is read from resources so the check follows whatever text the app
        // shows.
        final String more = activity.getString(R.string.see_more_contacts);
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shows(results, more);
            }
        }));
        // Every row that shows the label is clicked.
        for (int i = 0; i < results.getChildCount(); i++) {
            if (shows(results.getChildAt(i), more)) {
                results.getChildAt(i).performClick();
            }
        }
        final MessSearchActivity all = Robolectric.buildActivity(MessSearchActivity.class, AppRun.nextStarted(activity))
                .setup().visible().get();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The full list must show both a friend added in this test and 李四.
                return shows(all.findViewById(R.id.search_ll), "李1") && shows(all.findViewById(R.id.search_ll), "李四");
            }
        }));
    }
}
