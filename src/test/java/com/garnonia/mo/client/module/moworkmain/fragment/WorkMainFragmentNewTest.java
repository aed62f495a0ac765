package com.garnonia.mo.client.module.moworkmain.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ToDoListActivity;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.client.IMClientConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * The workbench tab shows the backend's items; a tap opens an item, and the user's own choice is saved.
 * A built-in app's item (by its id) opens the app's own page, from the other apps and from "my work".
 */
@RunWith(RobolectricTestRunner.class)
public class WorkMainFragmentNewTest {

    @Rule
    public final AppRun app = new AppRun();

    private MainActivity main;

    @Before
    public void addUsersAndItems() {
        // one user a test: the app's stores of a user outlive a test
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13800000001", "abc123", "李四");
        app.backend.addUser("13800000002", "abc123", "王五");
        app.backend.workbench.addItem("办公", "a1", "邮件", "", "http://127.0.0.1:8090/mail");
        app.backend.workbench.addItem("办公", "9999", "待办", "", "");
        app.backend.workbench.addItem("办公", "YZ", "电子签章", "", "");
    }

    /** Logs in and taps the workbench tab; returns its "my work" grid once the server's list shows. */
    private RecyclerView openTab(String phone) {
        main = app.logIn(phone, "abc123");
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(2).performClick();
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView grid = (RecyclerView) main.findViewById(R.id.work_main_view);
                return grid != null && grid.isShown() && grid.getAdapter().getItemCount() >= 2;
            }
        });
        return (RecyclerView) main.findViewById(R.id.work_main_view);
    }

    /** Runs the main looper for a second, time for the backend's replies to arrive. */
    private static void settle() {
        final long end = System.currentTimeMillis() + 1000;
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    public static View row(RecyclerView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.main_item_title_1)).getText().toString();
    }

    /** The item of the grid with this name. */
    private static View item(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            int type = grid.getAdapter().getItemViewType(i);
            if ((type == 3 || type == 4) && name.equals(name(row(grid, i)))) {
                return row(grid, i);
            }
        }
        throw new AssertionError("no item " + name);
    }

    /** The address of the web page a tap on the item opens. */
    private String opens(View item) {
        item.findViewById(R.id.navigation_view).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("url");
    }

    @Test
    public void itemsShowAndATapOpensTheItemsPage() {
        RecyclerView grid = openTab("13800000000");
        // the title row, then the item the app picks while the user has chosen none
        assertEquals(2, grid.getAdapter().getItemCount());
        View mail = row(grid, 1);
        assertEquals("邮件", name(mail));
        assertEquals("http://127.0.0.1:8090/mail?appId=a1&ticket=" + IMClientConfig.getInstance().getTicket(), opens(mail));
        // the seal app, among the other apps, opens its page of the app's assets
        assertEquals("file:///android_asset/csms_mob/index.html",
                opens(item((RecyclerView) main.findViewById(R.id.work_other_app_view), "电子签章")));
    }

    @Test
    public void itemsAddedInEditModeStayInMyWorkAndOpenTheToDoListAndTheBuiltInApp() {
        RecyclerView grid = openTab("13800000001");
        row(grid, 0).findViewById(R.id.tvEdit).performClick();
        RecyclerView others = (RecyclerView) main.findViewById(R.id.work_other_app_view);
        // in edit mode a tap on another item adds it to "my work"; the second tap on edit saves
        item(others, "待办").findViewById(R.id.navigation_view).performClick();
        item(others, "电子签章").findViewById(R.id.navigation_view).performClick();
        row(grid, 0).findViewById(R.id.tvEdit).performClick();

        // showing the tab again reloads the list from the server, which now holds all three
        BottomPaneView pane = (BottomPaneView) main.findViewById(R.id.main_bottom_container);
        pane.getChildAt(3).performClick();
        settle();
        pane.getChildAt(2).performClick();
        settle();
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("file:///android_asset/csms_mob/index.html", opens(item(grid, "电子签章")));
        item(grid, "待办").findViewById(R.id.navigation_view).performClick();
        assertEquals(ToDoListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void itemsStayWhenTheListCannotBeFetchedAgain() {
        RecyclerView grid = openTab("13800000002");
        // the server can't be reached; showing the tab again asks for the list once more
        app.backend.stop();
        BottomPaneView pane = (BottomPaneView) main.findViewById(R.id.main_bottom_container);
        pane.getChildAt(3).performClick();
        settle();
        pane.getChildAt(2).performClick();
        settle();
        assertTrue(grid.isShown());
        assertEquals("邮件", name(row(grid, 1)));
    }
}
