package com.garnonia.mo.client.module.mofriend.contact;

import static com.garnonia.mo.client.app.AppRun.await;
import static com.garnonia.mo.client.app.AppRun.nextStarted;
import static com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivityTest.rows;
import static com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.GroupChatListActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivityTest;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSelectSearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The picker of a new group chat lists the company's departments and members; the user is already in.
 * Its search, the field at the top, shows its no-hit words on a miss; a hit clears them and lists the match inside
 * the list's container, and a tap picks him.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectContactCreateChatNewActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void pickerListsTheCompanyWithTheUserAlreadyAdded() {
        EnterpriseContactActivityTest.addCompany(app.backend);
        MainActivity main = app.logIn("13800000000", "abc123");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the main screen's sync loads the directory's top level
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return EnterprisePresenter.getInstance().getEnterpriseAddressRootData() != null;
            }
        }));
        ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("ContactsFragment").getView()
                .findViewById(R.id.group_chat_container).performClick();
        GroupChatListActivity groups = Robolectric.buildActivity(GroupChatListActivity.class, nextStarted(main)).setup().get();
        groups.findViewById(R.id.back_right_image_container).performClick(); // the title bar's "+"
        Intent next = nextStarted(groups);
        assertEquals(SelectContactCreateChatNewActivity.class.getName(), next.getComponent().getClassName());

        final SelectContactCreateChatNewActivity picker =
                Robolectric.buildActivity(SelectContactCreateChatNewActivity.class, next).setup().visible().get();
        assertEquals("研发部;市场部;张三+;", rows(picker));
        ((View) picker.findViewById(R.id.search_layout).getParent()).performClick(); // the list's search header
        Parcel copy = Parcel.obtain(); // as between two activities, the search gets a copy of the picked list
        nextStarted(picker).writeToParcel(copy, 0);
        copy.setDataPosition(0);
        final EnterpriseSelectSearchActivity search = Robolectric.buildActivity(EnterpriseSelectSearchActivity.class,
                Intent.CREATOR.createFromParcel(copy)).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("查无此人");
        AppRun.tapShown(search.findViewById(R.id.search_commit));
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(search.getWindow().getDecorView(), "没有找到相关企业联系人"); // a miss shows the no-hit words
            }
        }));
        ((EditText) search.findViewById(R.id.search_edit)).setText("李");
        shadowOf(Looper.getMainLooper()).idle(); // the search button, hidden by the last search, comes back laid out
        assertTrue(((ImageView) search.findViewById(R.id.search_delete)).getDrawable() != null); // the clear button shows
        AppRun.tapShown(search.findViewById(R.id.search_commit));
        assertEquals("李四;", rows(search));
        assertFalse(AppRun.shows(search.getWindow().getDecorView(), "没有找到相关企业联系人")
                || search.findViewById(R.id.iv_contact_search).isShown()); // a hit hides the miss's words and picture
        int[] field = new int[2], top = new int[2];
        search.findViewById(R.id.search_edit).getLocationInWindow(field);
        search.findViewById(android.R.id.content).getLocationInWindow(top);
        assertEquals(top[1], field[1]); // the field heads the screen
        assertFalse(AppRun.shows(search.getWindow().getDecorView(), "关闭")); // no lone close button, its tips are hidden
        ListView found = (ListView) search.findViewById(R.id.list_view);
        View row = found.getChildAt(0);
        Rect inRow = new Rect(), inPanel = new Rect();
        search.findViewById(R.id.list_panel).getGlobalVisibleRect(inPanel);
        assertTrue(AppRun.tappable(row) && AppRun.shows(row, "李四") && row.getGlobalVisibleRect(inRow) && inPanel.contains(inRow));
        found.performItemClick(row, 0, found.getItemIdAtPosition(0));
        assertEquals("确定(1)", ((TextView) search.getActionBar().getCustomView().findViewById(R.id.back_right_text)).getText().toString());
        tap(picker, "研发部");
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(picker).equals("李四;王五;");
            }
        }));
        tap(picker, "李四");
        assertEquals("确定(1)", ((TextView) picker.getActionBar().getCustomView().findViewById(R.id.back_right_text)).getText().toString());
    }
}
