/*
 * Walks through the contacts tab's add flow as 张三 under the AppRun rule. The flow opens the add
 * screen, checks the face-to-face group entry, searches for 李四 by number, sends a friend request
 * and opens the profile from the result row. Each screen is started by hand with Robolectric from
 * the intent the last click fired, read with nextStarted. Background work is waited for with
 * AppRun.await. The request is judged both on the fake backend and on AddMoFriendTask's
 * in-progress state.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.app.AppRun.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mofriend.httpmanger.AddMoFriendTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The contacts tab's add screen finds a person by number, asks them to be friends and opens their profile from the result, and opens the face-to-face group. */
@RunWith(RobolectricTestRunner.class)
public class AddContactActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void personFoundByNumberIsAskedAndOpensTheProfileAndTheFaceToFaceGroupOpens() {
        // Two accounts on the fake backend: the one that logs in and the one to be found. They are
        // not friends.
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000000", "abc123", "李四");
        MainActivity main = app.logIn("13800000000", "abc123");
        ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        // Running the main looper lets the fragment transaction finish, so the fragment can then
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("ContactsFragment").getView()
                .findViewById(R.id.contacts_new_people).performClick();
        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class, nextStarted(main)).setup().visible().get();

        add.findViewById(R.id.contact_ic_group).performClick();
        Intent group = nextStarted(add);
        assertEquals(FaceToFaceGroupPassword.class.getName(), group.getComponent().getClassName());
        // The face-to-face group is opened with chatType "no_limit".
        assertEquals("no_limit", group.getStringExtra("chatType"));

        add.findViewById(R.id.search_root).performClick();
        AddContactSearchActivity search = Robolectric.buildActivity(AddContactSearchActivity.class, nextStarted(add))
                .setup().visible().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("13900000000");
        assertTrue(((ImageView) search.findViewById(R.id.search_delete)).getDrawable() != null); // the clear button shows
        search.findViewById(R.id.search_commit).performClick();
        final ListView found = (ListView) search.findViewById(R.id.list_panel);
        // The search result list fills in the background.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(found, "李四");
            }
        }));
        found.getChildAt(0).findViewById(R.id.add_friend_icon).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // The request counts as done only when the backend has recorded it and the task no
                // longer marks that number as being added.
                return app.backend.friends.asked("13800000000", "13900000000") && !AddMoFriendTask.isAddingContact("13900000000");
            }
        }));
        // The latest toast must not be the add-failed message.
        assertNotEquals(search.getString(R.string.im_friend_add_failed), ShadowToast.getTextOfLatestToast());
        // Both the avatar and the name area of the row open PersonInfoActivity for the found
        // number.
        found.getChildAt(0).findViewById(R.id.add_friend_item_image).performClick();
        Intent profile = nextStarted(search);
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("13900000000", profile.getStringExtra(PersonInfoActivity.INTENT_KEY_USERNAME));
        found.getChildAt(0).findViewById(R.id.name_and_apartment).performClick();
        assertEquals("13900000000", nextStarted(search).getStringExtra(PersonInfoActivity.INTENT_KEY_USERNAME));
        // No dialog may be left showing after the flow.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
