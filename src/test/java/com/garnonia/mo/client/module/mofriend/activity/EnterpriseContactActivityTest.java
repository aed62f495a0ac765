/*
 * Seeds a company on the in-process backend, then drives the app under Robolectric from login
 * through the contacts tab into the company directory, from list rows into member profiles, and
 * from the me tab into the company information screen. addCompany, openDirectory, rows and tap are
 * public static so other test classes reuse the same seeded company, entry path and row reading.
 * Each step takes the Intent the previous screen started, checks its target class, builds that
 * activity with Robolectric, and polls with await until the asynchronously loaded text appears.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.app.AppRun.await;
import static com.garnonia.mo.client.app.AppRun.nextStarted;
import static com.garnonia.mo.client.app.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.momycenter.activity.EnterpriseInfoActivity;
import com.garnonia.mo.client.module.momycenter.activity.UserInfoSetActivity;
import com.standin.server.AppBackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The company directory lists its departments and members, whose profiles show their details; the company shows on the me tab and its information opens from the profile. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactActivityTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets its own rule, backend
     * and login state.
     */
    @Rule
    public final AppRun app = new AppRun();

    /** Garnonia 科技 (created by 张三): 研发部 with 李四 and 王五, 市场部 with 王五 and 赵六 (a senior manager); 钱七 has no company. */
    public static void addCompany(AppBackendServer backend) {
        // Users must exist before they can create a company or join a department; every account
        // shares the password that the tests later pass to logIn.
        backend.addUser("13800000000", "abc123", "张三");
        backend.addUser("13900000000", "abc123", "李四");
        backend.addUser("13700000000", "abc123", "王五");
        backend.addUser("13600000000", "abc123", "赵六");
        backend.addUser("13500000000", "abc123", "钱七");
        // The ids returned here chain the calls: the company id is the parent of both departments,
        // and each department id receives members, so these steps must keep this order.
        String top = backend.enterprise.addCompany("Garnonia 科技", "13800000000");
        String rd = backend.enterprise.addDepartment(top, "研发部");
        String market = backend.enterprise.addDepartment(top, "市场部");
        backend.enterprise.addMember(rd, "13900000000", "工程师");
        // One member is added to both departments, so the same person appears under each; the long
        // form also sets the email and employee number that a profile shows.
        backend.enterprise.addMember(rd, "13700000000", "经理", "wangwu@garnonia.com", "G1002", null, false);
        backend.enterprise.addMember(market, "13700000000", "经理");
        // The trailing true marks this member as the senior manager whose details the first test
        // expects to see masked.
        backend.enterprise.addMember(market, "13600000000", "销售", "zhaoliu@garnonia.com", "G1003", null, true);
    }

    @Before
    public void setUp() {
        // Runs before each test, so both tests start from the same company.
        addCompany(app.backend);
    }

    /** Logs in and opens the directory from the contacts tab's company entry. */
    public static EnterpriseContactActivity openDirectory(AppRun app, String phone) {
        // Child 1 of the bottom bar is the contacts tab; the looper is idled so the fragment
        // transaction commits and its view exists before findFragmentByTag.
        MainActivity main = app.logIn(phone, "abc123");
        ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("ContactsFragment").getView()
                .findViewById(R.id.group_public_account_for_friends).performClick();
        // Checking the class name first makes a tap that opened the wrong screen fail here with
        // both names, rather than later with a missing view.
        Intent next = nextStarted(main);
        assertEquals(EnterpriseContactActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the create-start-resume lifecycle and visible attaches the window, so later
        // clicks and measurements act on laid-out views.
        return Robolectric.buildActivity(EnterpriseContactActivity.class, next).setup().visible().get();
    }

    /** The names of the contact rows the activity's list shows, once it shows any ("" if none comes). */
    public static String rows(final Activity activity) {
        // The builder lives outside the callable so each poll writes into it and the method can
        // return what the last poll read.
        final StringBuilder rows = new StringBuilder();
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.list_view);
                // Cleared on every poll so a retry does not append the same rows twice.
                rows.setLength(0);
                // The null checks keep polling quietly while the list or its adapter is not yet in
                // place.
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    if (row instanceof UiContact) {
                        // Each UiContact adds its name, a "+" when isAddPersion is set, and a ";";
                        // other items are skipped, so two departments and one pre-added member
                        // read "A;B;C+;".
                        rows.append(((UiContact) row).name).append(((UiContact) row).isAddPersion ? "+" : "").append(';');
                    }
                }
                // The await result is ignored: if no row ever appears, the last poll leaves the
                // builder empty and "" is returned.
                return rows.length() > 0;
            }
        });
        return rows.toString();
    }

    /** Taps the row of this name in the activity's list. */
    public static void tap(Activity activity, String name) {
        // tap does not wait; callers first use rows so the adapter is filled, otherwise it ends in
        // the AssertionError below.
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof UiContact && name.equals(((UiContact) row).name)) {
                // A fresh row view is built with a null convertView to stand as the clicked view,
                // and the position doubles as the id; only the first row with the name is clicked.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Taps the member of this name in the activity's list and returns the profile it opens, once it shows his name. */
    private static PersonInfoActivity profile(Activity activity, final String name) {
        tap(activity, name);
        Intent next = nextStarted(activity);
        assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
        // The profile fills its fields asynchronously, so the name is polled before callers read
        // the other fields.
        final PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class, next).setup().visible().get();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(((TextView) profile.findViewById(R.id.tv_person_name)).getText().toString());
            }
        }));
        return profile;
    }

    /** The profile's phone, email and employee number. */
    private static String details(PersonInfoActivity profile) {
        // Joins phone, email and employee number with ";" so one assertion compares all three.
        return ((TextView) profile.findViewById(R.id.tv_person_phone)).getText() + ";"
                + ((TextView) profile.findViewById(R.id.tv_person_email)).getText() + ";"
                + ((TextView) profile.findViewById(R.id.tv_person_code)).getText();
    }

    @Test
    public void directoryListsTheDepartmentsThenTheirMembersWhoseProfilesShowTheirDetails() {
        // Logs in as the company's creator.
        EnterpriseContactActivity directory = openDirectory(app, "13800000000");
        // The top level lists both departments in the order they were added, then the creator as a
        // plain row.
        assertEquals("研发部;市场部;张三;", rows(directory));
        tap(directory, "市场部");
        // Tapping a department reloads the same list in place; rows returns as soon as any row
        // shows, which may still be the previous level, so the expected members are awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(directory).equals("王五;赵六;");
            }
        }));
        // The phone comes back grouped 3-4-4 with spaces.
        assertEquals("137 0000 0000;wangwu@garnonia.com;G1002", details(profile(directory, "王五")));
        // a senior manager's details are masked from a viewer who is none
        assertEquals("******;******;******", details(profile(directory, "赵六")));
    }

    @Test
    public void meTabShowsTheCompanyAndTheProfileOpensItsInformation() {
        // Logs in as an engineer of the first department; child 3 of the bottom bar is the me tab.
        MainActivity main = app.logIn("13900000000", "abc123");
        ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View mine = main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // All three must show together: the company name, the member's role and the
                // member's department.
                return shows(mine, "Garnonia 科技") && shows(mine, "工程师") && shows(mine, "研发部");
            }
        }));

        // The head area opens the user's profile settings screen; it is built without visible
        // because the test only reads text and clicks.
        mine.findViewById(R.id.rl_head_container).performClick();
        final UserInfoSetActivity profile = Robolectric.buildActivity(UserInfoSetActivity.class, nextStarted(main)).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return "Garnonia 科技".equals(((TextView) profile.findViewById(R.id.info_user_company)).getText().toString());
            }
        }));
        // The company row of the profile starts the company information screen.
        profile.findViewById(R.id.info_user_company_layout).performClick();
        Intent next = nextStarted(profile);
        assertEquals(EnterpriseInfoActivity.class.getName(), next.getComponent().getClassName());
        final Activity info = Robolectric.buildActivity(EnterpriseInfoActivity.class, next).setup().get();
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // The information screen loads the creator's name asynchronously; once it shows,
                // the company name is read directly without polling.
                return "张三".equals(((TextView) info.findViewById(R.id.info_user_name)).getText().toString());
            }
        }));
        assertEquals("Garnonia 科技", ((TextView) info.findViewById(R.id.tv_company_name)).getText().toString());
    }
}
