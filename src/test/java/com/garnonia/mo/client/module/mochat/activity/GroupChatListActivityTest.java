package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivityTest;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * My groups, synced from the backend after login: the groups saved to contacts are listed, and a tap opens the group chat.
 * Its "+" creates a group with the company members picked; before, its search says it finds none.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatListActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    /** Logs in and opens the contacts tab; returns the main screen. */
    static MainActivity openContacts(AppRun app, String phone) {
        MainActivity main = app.logIn(phone, "abc123");
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the view of the contacts tab shown on the main screen, and opens the screen it starts. */
    static <T extends Activity> T tapInContacts(MainActivity main, int id, Class<T> next) {
        main.getSupportFragmentManager().findFragmentByTag("ContactsFragment").getView().findViewById(id).performClick();
        return Robolectric.buildActivity(next, AppRun.nextStarted(main)).setup().get();
    }

    /** My groups' list, once it lists just the group of that name. */
    static ListView myGroups(AppRun app, String phone, final String name) {
        GroupChatListActivity activity = tapInContacts(openContacts(app, phone), R.id.group_chat_container,
                GroupChatListActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.group_chat_list);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 1 && AppRun.shows(list, name);
            }
        }));
        return list;
    }

    /** A tap on the group of that name in my groups' list; returns the chat screen's intent. */
    static Intent openFromMyGroups(ListView list, String name) {
        tapRow(list, name);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    /** My groups, once it lists just the group of that name, and a tap on it; returns the chat screen's intent. */
    static Intent openFromMyGroups(AppRun app, String phone, String name) {
        return openFromMyGroups(myGroups(app, phone, name), name);
    }

    /** Waits for the company directory's top level, which the main screen's sync loads a moment after the start. */
    static void directoryLoaded() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return EnterprisePresenter.getInstance().getEnterpriseAddressRootData() != null;
            }
        }));
    }

    /** Taps the shown row of the list that shows this text, once there is one. */
    public static void tapRow(final ListView list, final String text) {
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(list, text);
            }
        }));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.shows(list.getChildAt(i), text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void savedGroupIsListedAndOpensItsChat() {
        app.backend.addUser("13900000001", "abc123", "张三");
        app.backend.addUser("13900000002", "abc123", "李四");
        String saved = app.backend.groups.addGroup("Team", "0", "13900000002", "13900000001");
        app.backend.groups.addGroup("Other", "0", "13900000002", "13900000001");
        app.backend.groups.saveToContacts(saved, "13900000001", true);

        ListView list = myGroups(app, "13900000001", "Team");
        int[] head = new int[2], name = new int[2]; // the head 群聊 stands above the first group's name, not as its second line
        AppRun.withText(list, "群聊").getLocationInWindow(head);
        AppRun.withText(list, "Team").getLocationInWindow(name);
        assertTrue(head[1] + AppRun.withText(list, "群聊").getHeight() <= name[1]);
        Intent chat = openFromMyGroups(list, "Team");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("room", chat.getStringExtra("extra_type"));
        assertEquals(saved, chat.getStringExtra("extra_username"));
    }

    @Test
    public void plusCreatesAGroupWithThePickedMembers() {
        EnterpriseContactActivityTest.addCompany(app.backend);
        MainActivity main = openContacts(app, "13800000000");
        directoryLoaded();
        GroupChatListActivity groups = tapInContacts(main, R.id.group_chat_container, GroupChatListActivity.class);
        groups.findViewById(R.id.layout_search).performClick();
        final GroupChatSearchActivity search = Robolectric.buildActivity(GroupChatSearchActivity.class,
                AppRun.nextStarted(groups)).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("Team");
        assertTrue(((ImageView) search.findViewById(R.id.search_delete)).getDrawable() != null); // the clear button shows
        search.findViewById(R.id.search_commit).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(search.findViewById(R.id.empty_view), search.getString(R.string.search_result_empty));
            }
        }));
        AppRun.withText(search.getActionBar().getCustomView(), "取消").performClick(); // the one 取消, by the field
        assertTrue(search.isFinishing());
        View bar = groups.getActionBar().getCustomView();
        assertEquals("群聊", ((TextView) bar.findViewById(R.id.back_title)).getText().toString());
        assertTrue(((ImageView) bar.findViewById(R.id.back_right_image)).getDrawable().getIntrinsicWidth() > 0); // its word shows
        bar.findViewById(R.id.back_right_image_container).performClick();
        final SelectContactCreateChatNewActivity picker = Robolectric.buildActivity(SelectContactCreateChatNewActivity.class,
                AppRun.nextStarted(groups)).setup().visible().get();
        EnterpriseContactActivityTest.rows(picker);
        EnterpriseContactActivityTest.tap(picker, "研发部");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return EnterpriseContactActivityTest.rows(picker).equals("李四;王五;");
            }
        }));
        EnterpriseContactActivityTest.tap(picker, "李四");
        EnterpriseContactActivityTest.tap(picker, "王五");
        picker.getActionBar().getCustomView().findViewById(R.id.back_right_text).performClick();

        Intent chat = AppRun.nextStarted(picker);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(Arrays.asList("13800000000", "13900000000", "13700000000"),
                app.backend.groups.members(chat.getStringExtra("extra_username")));
    }
}
