/*
 * Checks the my-organisation screen against the company data seeded from
 * EnterpriseContactActivityTest. It covers one user's department tabs and colleagues, a tab
 * switch, and the search screen leading to a profile. For a user outside every company, it covers
 * the no-data tip and how a tap on it reloads once a company is added. open reaches the screen
 * through the contacts tab, and colleagues polls the list until it holds names.
 */
package com.garnonia.mo.client.module.myorganize.activity;

import static com.garnonia.mo.client.app.AppRun.await;
import static com.garnonia.mo.client.app.AppRun.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivityTest;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeInfoBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** My organisation shows my departments as tabs and the colleagues of the chosen one; its search finds a colleague, whose row opens the profile. */
@RunWith(RobolectricTestRunner.class)
public class MyOrganizeActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    @Before
    public void setUp() {
        // Both users' expectations rest on this shared seed: one phone belongs to departments
        // whose colleagues are checked by name, and the other belongs to none.
        EnterpriseContactActivityTest.addCompany(app.backend);
    }

    private MyOrganizeActivity open(String phone) {
        MainActivity main = app.logIn(phone, "abc123");
        ((ViewGroup) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        // Idling lets the contacts fragment attach, so findFragmentByTag finds it before its view
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("ContactsFragment").getView()
                .findViewById(R.id.ll_my_organisation_container).performClick();
        // The screen's intent is only recorded as started, so the activity is built from it here.
        return Robolectric.buildActivity(MyOrganizeActivity.class, nextStarted(main)).setup().visible().get();
    }

    /** The colleagues listed, once the list shows any. */
    private static String colleagues(final MyOrganizeActivity activity) {
        // The builder lives outside the callable so that the names from the last poll are what
        // gets returned.
        final StringBuilder names = new StringBuilder();
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(R.id.lv_my_organize_list);
                // Each poll clears the names first, or names from earlier polls would pile up.
                names.setLength(0);
                // Starting at the header count skips the header rows so only bean items are cast;
                // each nickname ends in ';', so two colleagues read as "A;B;".
                for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                    names.append(((MyOrganizeInfoBean) list.getAdapter().getItem(i)).getNickname()).append(';');
                }
                // The await's outcome is not checked here: if no name shows in time, an empty
                // string comes back and the caller's equality check fails.
                return names.length() > 0;
            }
        });
        return names.toString();
    }

    @Test
    public void listsMyDepartmentsAndTheColleaguesOfTheOneTapped() {
        final MyOrganizeActivity activity = open("13700000000");
        // Before any tab is tapped, the list already holds two colleagues in the adapter's order.
        assertEquals("李四;王五;", colleagues(activity));
        RecyclerView tabs = (RecyclerView) activity.findViewById(R.id.lv_department_list);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Only tabs laid out as child views are searched, and the one named 市场部 is tapped to
        // switch the list.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i).findViewById(R.id.tv_department_name);
            if ("市场部".equals(tab.getText().toString())) {
                tab.performClick();
            }
        }
        // colleagues itself only waits for a non-empty list, so this outer wait keeps polling
        // until the first department's names give way to the tapped one's.
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return colleagues(activity).equals("王五;赵六;");
            }
        }));

        activity.findViewById(R.id.search_layout_inout).performClick();
        MyOrganizeSearchActivity search = Robolectric.buildActivity(MyOrganizeSearchActivity.class, nextStarted(activity)).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("赵");
        assertTrue(((ImageView) search.findViewById(R.id.icon_delete)).getDrawable() != null); // the clear button shows
        final RecyclerView found = (RecyclerView) search.findViewById(R.id.list_view);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one row must match the single-character query.
                return found.getChildCount() == 1 && AppRun.shows(found, "赵六");
            }
        }));
        found.getChildAt(0).findViewById(R.id.rl_main_organize_container).performClick();
        Intent profile = nextStarted(search);
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void aUserOfNoCompanyIsToldThereIsNoOne() {
        final MyOrganizeActivity activity = open("13500000000");
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                // The tip is looked up afresh on each poll and may not be found yet, hence the
                // null check.
                View tip = activity.findViewById(R.id.rl_public_account_list_service_error_container);
                return tip != null && tip.getVisibility() == View.VISIBLE;
            }
        }));
        assertEquals(activity.getString(R.string.chat_enterprise_no_data),
                ((TextView) activity.findViewById(R.id.tv_tip_message)).getText().toString());
    }

    /** A user of no company is given one while the tip shows; a tap on the tip lists its people. */
    @Test
    public void theTipOfNoOneReloadsTheDepartmentsWhenTapped() {
        final MyOrganizeActivity activity = open("13500000000");
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                View tip = activity.findViewById(R.id.rl_public_account_list_service_error_container);
                return tip != null && tip.getVisibility() == View.VISIBLE;
            }
        }));
        // The company is added on the backend only after the tip shows, so the tap must fetch the
        // departments again to list the new company's person.
        app.backend.enterprise.addCompany("钱七工作室", "13500000000");
        activity.findViewById(R.id.rl_public_account_list_service_error_container).performClick();
        assertEquals("钱七;", colleagues(activity));
    }
}
