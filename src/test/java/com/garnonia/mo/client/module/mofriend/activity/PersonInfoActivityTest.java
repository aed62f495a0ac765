/*
 * Opens a friend's profile from the contacts tab, using the login and list helpers of
 * ContactsFragmentTest, then checks that the chat button starts ChatActivity with the friend's
 * number and that the friend is still in the contact manager's friend list afterwards. profileOf
 * is public static so other tests can reach a profile the same way.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.app.AppRun.await;
import static com.garnonia.mo.client.module.mofriend.fragment.ContactsFragmentTest.contactsTab;
import static com.garnonia.mo.client.module.mofriend.fragment.ContactsFragmentTest.logInWithFriends;
import static com.garnonia.mo.client.module.mofriend.fragment.ContactsFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A friend's row in the contacts opens the profile, which shows the account and starts a chat. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    /** The friend's row tapped in the contacts tab: the profile, once it has loaded the friend and shows the name. */
    public static PersonInfoActivity profileOf(MainActivity main, final String name) {
        // contactsTab returns only once the list holds the name, so row finds a real position.
        ListView list = contactsTab(main, name);
        // The click passes the position found by row, with no view and an id of 0.
        list.performItemClick(null, row(list, name), 0);
        // Unlike nextStarted elsewhere, the started Intent is used unchecked, so a wrong target
        // shows up only as the name never appearing.
        final PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible().get();
        assertTrue(await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The profile loads the friend asynchronously; polling the name ensures later taps
                // act on a filled screen.
                return name.equals(((TextView) profile.findViewById(R.id.tv_person_name)).getText().toString());
            }
        }));
        return profile;
    }

    @Test
    public void friendsProfileShowsTheAccountStartsAChatAndKeepsTheFriend() {
        PersonInfoActivity profile = profileOf(logInWithFriends(app), "李四");
        profile.findViewById(R.id.btn_normal_chat).performClick();
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The extras are matched by their string form, so the number may sit under any key.
        assertTrue(chat.getExtras().toString().contains("13900000000"));
        // The OR over the whole list sets listed if any entry carries the friend's number,
        // whatever its position.
        boolean listed = false; // the profile's refresh keeps him among the friends
        for (FriendsContact friend : PMContactManager.getInstance().getFriendsContactList()) {
            listed |= "13900000000".equals(friend.getUserName());
        }
        assertTrue(listed);
    }
}
