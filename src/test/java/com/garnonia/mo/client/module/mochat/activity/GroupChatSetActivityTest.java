/*
 * Tests run the group settings flows under Robolectric against the in-process backend that AppRun
 * provides. Before each test, addGroup creates three fresh accounts and a group named Team, saved
 * to contacts for owner and bob. openSettings reaches the settings screen through the my-groups
 * list from GroupChatListActivityTest and the chat's title button, then waits until the member
 * grid has the expected number of cells. Each test performs one action (rename, picture, handover,
 * add, remove, switches, quit, mention) and checks the backend's stored group or the views shown.
 * Screens started by a tap are built by hand from the intent AppRun.nextStarted returns, and their
 * results are handed back with receiveResult.
 */
package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.ChooseRemindMemberGroupActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatDataLoader;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.view.photocut.PhotoManageActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivityTest;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactAddMemberNewActivity;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Group settings, opened from the group chat, with the members the chat synced from the backend; invite.
 * An @-mention in the group's chat, then listed in the group's chat history.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatSetActivityTest {
    /**
     * Counts setups so that each test gets its own block of ten phone numbers. It is static
     * because JUnit creates a new instance for each test method.
     */
    private static int runs;

    @Rule
    public final AppRun app = new AppRun();
    /**
     * The three members' phone numbers, plus the group id that addGroup returns.
     */
    private String owner, bob, carol, group;

    @Before
    public void addGroup() {
        // new accounts for each test: the app's stores of a user outlive the test
        int n = 10 * ++runs;
        // The first setup gives n = 10, so owner is 13900000011, bob 13900000012 and carol
        // 13900000013. %08d pads n + 1 to eight digits, which keeps every number eleven digits
        // long.
        owner = String.format("139%08d", n + 1);
        bob = String.format("139%08d", n + 2);
        carol = String.format("139%08d", n + 3);
        app.backend.addUser(owner, "abc123", "张三");
        app.backend.addUser(bob, "abc123", "李四");
        app.backend.addUser(carol, "abc123", "王五");
        // The members are given in this order, and the members() assertions below expect that
        // order, with new members appended after carol.
        group = app.backend.groups.addGroup("Team", "0", owner, bob, carol);
        // Only owner and bob save the group. Settings are reached through the my-groups list, so
        // carol never opens them, and bob's save switch starts on so one tap turns it off.
        app.backend.groups.saveToContacts(group, owner, true);
        app.backend.groups.saveToContacts(group, bob, true);
    }

    /** The settings of the group's chat, once its members show (cells: the members, add, and for the owner delete). */
    private GroupChatSetActivity openSettings(String phone, final int cells) {
        // The intent comes from tapping the Team row in this user's group list, and the chat
        // screen is built from it.
        return openSettings(Robolectric.buildActivity(ChatActivity.class,
                GroupChatListActivityTest.openFromMyGroups(app, phone, "Team")).setup().get(), cells);
    }

    /**
     * Static overload, so the mention test can open settings from a chat it already holds.
     */
    private static GroupChatSetActivity openSettings(ChatActivity chat, final int cells) {
        // The chat title's right button starts the settings screen.
        chat.findViewById(R.id.btn_right_title).performClick();
        GroupChatSetActivity settings = Robolectric.buildActivity(GroupChatSetActivity.class,
                AppRun.nextStarted(chat)).setup().get();
        final GridView grid = (GridView) settings.findViewById(R.id.gridviews);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // An owner sees three members plus add and delete cells, which makes 5. A plain
                // member sees three members plus add, which makes 4. Polling waits for the synced
                // members to fill the grid.
                return grid.getAdapter().getCount() == cells;
            }
        }));
        return settings;
    }

    /**
     * Polled instead of checked once, so work that the activity finishes only after its backend
     * call can complete first.
     */
    private static void finishes(final Activity activity) {
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        }));
    }

    /** Taps the button of the dialog on top that shows this text. */
    private static void tapInDialog(String text) {
        // Only the newest dialog is searched. The assertion fails if no button in it matches.
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly. performClick
     * returns false for a button without a click listener, and then the search moves on to later
     * siblings.
     */
    private static boolean tap(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return view.performClick();
        }
        // Views that are not groups skip the loop and fall through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tap(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void ownerRenamesTheGroup() {
        // Opened as the owner, so the grid has 5 cells.
        GroupChatSetActivity settings = openSettings(owner, 5);
        settings.findViewById(R.id.update_group_name).performClick();
        UpdateGroupNameActivity rename = Robolectric.buildActivity(UpdateGroupNameActivity.class,
                AppRun.nextStarted(settings)).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.edit);
        name.setText("Project");
        // The keyboard's done action submits the new name; no separate button is pressed.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        finishes(rename);
        // Index 0 of info() holds the name. The other tests read the owner's phone at index 1 and
        // the portrait at index 2.
        assertEquals("Project", app.backend.groups.info(group)[0]);
    }

    /** 群头像 opens its menu, whose title 更换群头像 stands above the items. */
    @Test
    public void groupPictureMenuShowsItsTitleAboveTheItems() {
        GroupChatSetActivity settings = openSettings(owner, 5);
        // Tapping the group picture row opens a popup window, not a dialog, so the popup is read
        // from the application's shadow.
        AppRun.tapShown(settings.findViewById(R.id.setgroup_img));
        shadowOf(Looper.getMainLooper()).idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View title = AppRun.withText(menu, settings.getString(R.string.change_group_icon));
        int[] at = new int[2], items = new int[2];
        title.getLocationOnScreen(at);
        menu.findViewById(R.id.pop_layout).getLocationOnScreen(items);
        // Requiring a positive height stops a collapsed title from passing the position check
        // trivially.
        assertTrue(title.getHeight() > 0 && at[1] + title.getHeight() <= items[1]);
    }

    /** A picture's size and the colour at its centre, each channel to its top two bits (JPEG and RGB_565 keep those). */
    private static String looks(Bitmap picture) {
        // The mask 0xc0c0c0 drops alpha and all but two bits per channel. For example, a pure blue
        // pixel 0xff0000ff becomes 0xc0, so a 64x64 blue picture gives "64x64 #c0".
        return picture.getWidth() + "x" + picture.getHeight() + " #"
                + Integer.toHexString(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) & 0xc0c0c0);
    }

    @Test
    public void ownerSetsTheGroupPictureFromTheAlbum() throws Exception {
        GroupChatSetActivity settings = openSettings(owner, 5);
        AppRun.tapShown(settings.findViewById(R.id.setgroup_img)); // 群头像
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the album item from the settings screen's own menu window.
        AppRun.tapShown(AppRun.withText(settings.menuWindow.getContentView(), "从手机相册选择"));
        // Answers the album request with RESULT_OK and the file Uri of a blue picture, which makes
        // settings start the crop screen.
        shadowOf(settings).receiveResult(AppRun.nextStarted(settings), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(ChatActivityTest.picture(Color.BLUE))));
        Intent cropping = AppRun.nextStarted(settings);
        PhotoManageActivity crop = Robolectric.buildActivity(PhotoManageActivity.class, cropping).setup().visible().get();
        // The first child of the clip layout is the image view that shows the picked picture.
        final ImageView picked = (ImageView) ((ViewGroup) crop.findViewById(R.id.id_clipImageLayout)).getChildAt(0);
        assertTrue(AppRun.await(new Callable<Boolean>() { // the picture shows in the crop frame
            public Boolean call() {
                return picked.getDrawable() != null;
            }
        }));
        AppRun.tapShown(crop.findViewById(R.id.btn_sure_cut)); // 确定
        finishes(crop);
        // The crop screen's result is handed back by hand, because it was built separately and
        // Robolectric does not deliver it on its own.
        shadowOf(settings).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The expected look is taken from the file the crop wrote, whose path is in the PATH
        // extra.
        final String cropped = looks(BitmapFactory.decodeFile(shadowOf(crop).getResultIntent().getStringExtra(PhotoManageActivity.PATH)));
        final ImageView head = (ImageView) settings.findViewById(R.id.head_img);
        assertTrue(AppRun.await(new Callable<Boolean>() { // the row shows the crop
            public Boolean call() {
                // The header image must match the crop in size and coarse centre colour.
                return head.getDrawable() instanceof BitmapDrawable && cropped.equals(looks(((BitmapDrawable) head.getDrawable()).getBitmap()));
            }
        }));
        String portrait = app.backend.groups.info(group)[2]; // as /group_setPortrait sent it: where the stand-in serves the crop
        String prefix = "http://127.0.0.1:8090/download/";
        assertTrue(portrait, portrait.startsWith(prefix));
        // The rest of the portrait value after the prefix is the key under which backend.chat
        // holds the uploaded bytes, so matching their look shows that the upload carried the crop.
        byte[] held = app.backend.chat.object(portrait.substring(prefix.length()));
        assertEquals(cropped, looks(BitmapFactory.decodeByteArray(held, 0, held.length)));
    }

    @Test
    public void ownerHandsTheGroupToAMember() {
        GroupChatSetActivity settings = openSettings(owner, 5);
        // The owner sees the handover row; the member test checks that it is GONE.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.group_master_assign).getVisibility());
        settings.findViewById(R.id.group_master_assign).performClick();
        ChooseNewGroupMasterActivity choose = Robolectric.buildActivity(ChooseNewGroupMasterActivity.class,
                AppRun.nextStarted(settings)).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.memberListView);
        // Position 0 of the adapter is the search header. A freshly built header view is clicked,
        // which starts the search screen.
        list.getAdapter().getView(0, null, list).performClick(); // the search header
        // Idles one second so that the slide animation ends before the search screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the title bar slides away first
        NewGroupMasterSearchActivity search = Robolectric.buildActivity(NewGroupMasterSearchActivity.class,
                AppRun.nextStarted(choose)).setup().visible().get();
        View field = search.findViewById(R.id.search_et), clear = search.findViewById(R.id.icon_delete);
        // The field and the clear icon overlap vertically and share a parent, so they sit on one
        // row.
        assertTrue(clear.getTop() < field.getBottom() && field.getTop() < clear.getBottom() && clear.getParent() == field.getParent()); // one row
        // The handover itself is tapped in the choose screen's list; the search screen was opened
        // only to check its layout.
        GroupChatListActivityTest.tapRow(list, "李四");
        tapInDialog(choose.getString(R.string.sure));
        finishes(choose);
        // Index 1 of info() is the owner's phone, which is now bob's.
        assertEquals(bob, app.backend.groups.info(group)[1]);
    }

    @Test
    public void ownerAddsACompanyMember() {
        // Uses the same block of ten, since runs was already incremented in addGroup, so dave ends
        // in 4.
        String dave = String.format("139%08d", 10 * runs + 4);
        app.backend.addUser(dave, "abc123", "赵六");
        // The company is owned by owner and lists dave, so the picker can offer him from the
        // directory.
        app.backend.enterprise.addMember(app.backend.enterprise.addCompany("Garnonia 科技", owner), dave, "工程师");
        GroupChatSetActivity settings = openSettings(owner, 5);
        // The picker lists from the company directory, so the test waits for its root data first.
        GroupChatListActivityTest.directoryLoaded();
        final GridView grid = (GridView) settings.findViewById(R.id.gridviews);
        // Cells 0 to 2 are the members, 3 is add and 4 is delete.
        grid.performItemClick(grid.getChildAt(3), 3, 3); // the add cell, after the members
        SelectContactAddMemberNewActivity picker = Robolectric.buildActivity(SelectContactAddMemberNewActivity.class,
                AppRun.nextStarted(settings)).setup().visible().get();
        EnterpriseContactActivityTest.rows(picker);
        EnterpriseContactActivityTest.tap(picker, "赵六");
        picker.getActionBar().getCustomView().findViewById(R.id.back_right_text).performClick();
        finishes(picker);
        // dave is appended after the three original members.
        assertEquals(Arrays.asList(owner, bob, carol, dave), app.backend.groups.members(group));
        assertTrue(AppRun.await(new Callable<Boolean>() { // the new member's name, in the cell the add button had
            public Boolean call() {
                // With four members the grid now has 6 cells, and cell 3 shows dave instead of the
                // add button.
                return AppRun.shows(grid.getChildAt(3), "赵六");
            }
        }));
        // Tapping a member cell opens that person's info screen.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        assertEquals(PersonInfoActivity.class.getName(), AppRun.nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void ownerRemovesAMember() {
        GroupChatSetActivity settings = openSettings(owner, 5);
        GridView grid = (GridView) settings.findViewById(R.id.gridviews);
        // Position 4 is the delete cell, which only the owner has.
        grid.performItemClick(grid.getChildAt(4), 4, 4); // the delete cell, after the members and add
        DeleteGroupMemberActivity delete = Robolectric.buildActivity(DeleteGroupMemberActivity.class,
                AppRun.nextStarted(settings)).setup().get();
        ListView list = (ListView) delete.findViewById(R.id.delete_group_member_listview);
        GroupChatListActivityTest.tapRow(list, "王五");
        // The action bar's right text confirms the removal.
        delete.getActionBar().getCustomView().findViewById(R.id.back_right_text).performClick();
        finishes(delete);
        assertEquals(Arrays.asList(owner, bob), app.backend.groups.members(group));
    }

    @Test
    public void memberSeesNoOwnerActionsAndSwitchesReminderAndContacts() {
        // A member sees 4 cells: three members and add, with no delete.
        final GroupChatSetActivity settings = openSettings(bob, 4);
        assertEquals(View.GONE, settings.findViewById(R.id.group_master_assign).getVisibility());
        // Each tap flips one switch. Muting goes from off to on, and saving goes from on to off,
        // since addGroup saved the group for bob.
        settings.findViewById(R.id.group_set_notify_rl).performClick();
        settings.findViewById(R.id.group_set_save_address_rl).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.Switch) settings.findViewById(R.id.message_without_interruption_updatatoggle)).isChecked()
                        && !((android.widget.Switch) settings.findViewById(R.id.cs_savecontact_toggle)).isChecked();
            }
        }));
        // The backend must agree with both switches.
        assertTrue(app.backend.groups.muted(group, bob));
        assertFalse(app.backend.groups.saved(group, bob));
    }

    @Test
    public void memberPinsTheGroupChat() {
        final GroupChatSetActivity settings = openSettings(bob, 4);
        // Tapping the row toggles the pin switch, which the test polls until it is on.
        settings.findViewById(R.id.top_chat_rl).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((android.widget.Switch) settings.findViewById(R.id.top_chat_switch)).isChecked();
            }
        }));
    }

    @Test
    public void memberQuitsTheGroup() {
        GroupChatSetActivity settings = openSettings(bob, 4);
        // The exit row shows a confirmation dialog before anything is sent.
        settings.findViewById(R.id.delete_and_exit).performClick();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.shows(prompt, "提示") && AppRun.shows(prompt, settings.getString(R.string.group_group_exit)));
        // The dialog's layout has a password field, but it must stay hidden for a member quitting.
        assertFalse(prompt.findViewById(R.id.verify_psw_edit).isShown()); // no password asked
        tapInDialog(settings.getString(R.string.sure));
        // After quitting, the app returns to the main screen.
        Intent next = AppRun.nextStarted(settings);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // bob is removed and the order of the others is kept.
        assertEquals(Arrays.asList(owner, carol), app.backend.groups.members(group));
    }

    @Test
    public void mentionPicksAMemberAndTheMessageReachesTheOthers() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                GroupChatListActivityTest.openFromMyGroups(app, owner, "Team")).setup().get();
        // The chat fragment's private dataLoader field is read by reflection to learn when the
        // first load is done.
        final ChatDataLoader messages = ReflectionHelpers.getField(chat.getSupportFragmentManager().getFragments().get(0), "dataLoader");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // the chat has shown its messages, and its sync has brought the members
                return !messages.isFirstLoad() && PMGroupManager.getInstance().getAllMembers(group).size() == 3;
            }
        }));
        EditText input = (EditText) chat.findViewById(R.id.chat_content_et);
        // Appending @ to the input is enough to start the member picker.
        input.append("@"); // typed
        Intent pick = AppRun.nextStarted(chat);
        assertEquals(ChooseRemindMemberGroupActivity.class.getName(), pick.getComponent().getClassName());
        ChooseRemindMemberGroupActivity members = Robolectric.buildActivity(ChooseRemindMemberGroupActivity.class, pick)
                .setup().get();
        ListView list = (ListView) members.findViewById(R.id.memberListView);
        GroupChatListActivityTest.tapRow(list, "王五");
        // Picking carol still leaves bob listed, so the list is not narrowed to the pick.
        assertTrue(AppRun.shows(list, "李四"));
        shadowOf(chat).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        // The returned pick is inserted as the mention followed by a space.
        assertEquals("@王五 ", input.getText().toString());

        chat.findViewById(R.id.chat_send_msg_btn).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each recipient's unread store is checked separately, so the message must reach
                // both other members.
                return !app.im.unread(bob, group).isEmpty() && !app.im.unread(carol, group).isEmpty();
            }
        }));
        // Reuses the open chat. Its user is the owner, so the grid has 5 cells.
        GroupChatSetActivity settings = openSettings(chat, 5);
        settings.findViewById(R.id.chat_history_rl).performClick(); // 聊天记录
        ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class, AppRun.nextStarted(settings)).setup().get();
        final List<BaseChatMessage> shown = ((ChatSessionDecorator) history.getSupportFragmentManager().getFragments().get(0)).getChatMessageList();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // The history holds exactly one message, whose text is the mention without the
                // trailing space the input had.
                return shown.size() == 1 && "@王五".equals(((ChatMessageText) shown.get(0)).getMsgContent().toString());
            }
        }));
    }
}
