/*
 * Walks one user's to-do flow against the rule's backend. It seeds a user, a workbench item and
 * two to-dos, opens the list from the workbench tab, and then creates, opens, ticks and deletes
 * to-dos. Each step polls AppRun.await on the laid-out list. The last checks read the backend's
 * stored to-dos, so every change must reach the server as well as the screen.
 */
package com.garnonia.mo.client.module.moworkmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ToDoListActivity;
import com.garnonia.mo.client.module.mochat.activity.TodoListCreateActivity;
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
 * The workbench's to-do item opens the user's to-do list from the backend; a created to-do joins it,
 * a tap on a row opens that to-do, a tick closes it and the swipe menu's delete removes it, on the backend too.
 */
@RunWith(RobolectricTestRunner.class)
public class ToDoListJobTest {

    @Rule
    public final AppRun app = new AppRun();

    /** Whether the list, laid out, shows the text. */
    private static boolean lists(RecyclerView list, String text) {
        // Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind its rows
        // into child views, which the text search then walks.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return AppRun.shows(list, text);
    }

    /** The shown row of the list with the text. */
    private static View row(RecyclerView list, String text) {
        lists(list, text);
        // Returns the first child whose subtree shows the text, so with duplicate texts the
        // topmost row wins; if no row matches, it throws an AssertionError naming the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void toDoItemListsTheUsersToDosAndTheListCreatesOpensTicksAndDeletesThem() {
        app.backend.addUser("13800000002", "abc123", "王五");
        app.backend.workbench.addItem("办公", "9999", "待办", "", "");
        // The id that add returns is kept so it can later be compared with the id the row's tap
        // passes to the to-do page.
        String report = app.backend.todos.add("13800000002", "写周报");
        app.backend.todos.add("13800000002", "回电话");
        final MainActivity main = app.logIn("13800000002", "abc123");
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(2).performClick();
        // The workbench view is null until the tab's fragment is built, so the check guards it
        // before looking for the to-do item.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView work = (RecyclerView) main.findViewById(R.id.work_main_view);
                return work != null && lists(work, "待办");
            }
        }));
        row((RecyclerView) main.findViewById(R.id.work_main_view), "待办").findViewById(R.id.navigation_view).performClick();
        Intent open = AppRun.nextStarted(main);
        assertEquals(ToDoListActivity.class.getName(), open.getComponent().getClassName());

        ToDoListActivity todos = Robolectric.buildActivity(ToDoListActivity.class, open).setup().visible().get();
        final RecyclerView list = (RecyclerView) todos.findViewById(R.id.todo_list_view);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return lists(list, "写周报") && lists(list, "回电话");
            }
        }));
        todos.findViewById(R.id.tv_bottom_add).performClick();
        ((EditText) todos.findViewById(R.id.et_message)).setText("订会议室");
        todos.findViewById(R.id.iv_commit).performClick();
        // Waiting for an old to-do beside the new one checks that the created to-do joins the list
        // rather than replacing it.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return lists(list, "订会议室") && lists(list, "写周报");
            }
        }));

        row(list, "写周报").findViewById(R.id.ll_container).performClick();
        assertEquals(report, AppRun.nextStarted(todos).getStringExtra(TodoListCreateActivity.EXTRA_TODO_ID));
        // Without advancing the main looper's clock the delayed tick would never be sent, and the
        // backend check below would time out.
        row(list, "写周报").findViewById(R.id.finish_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the tick is sent after half a second
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // The ticked to-do must leave the screen and appear in the backend's contents for
                // the key "1".
                return !lists(list, "写周报") && app.backend.todos.contents("13800000002", "1").contains("写周报");
            }
        }));
        row(list, "回电话").findViewById(R.id.btDelete).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // After the delete, the backend's contents for the key "0" hold exactly the
                // created to-do, so the deleted one is gone from the server too.
                return !lists(list, "回电话") && lists(list, "订会议室")
                        && app.backend.todos.contents("13800000002", "0").equals(Arrays.asList("订会议室"));
            }
        }));
    }
}
