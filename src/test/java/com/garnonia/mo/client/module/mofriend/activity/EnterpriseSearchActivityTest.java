/*
 * Reuses the seeded company and directory entry of EnterpriseContactActivityTest, logs in as an
 * ordinary member, opens the search screen from the directory's search header and submits a
 * one-character query through the editor's search action. The matching colleague must appear in
 * the results layout while a non-matching one must not.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import static com.garnonia.mo.client.app.AppRun.await;
import static com.garnonia.mo.client.app.AppRun.nextStarted;
import static com.garnonia.mo.client.app.AppRun.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The directory's search box finds a colleague of the company by name. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseSearchActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void searchFindsTheColleaguesOfTheCompanyByName() {
        EnterpriseContactActivityTest.addCompany(app.backend);
        EnterpriseContactActivity directory = EnterpriseContactActivityTest.openDirectory(app, "13900000000");
        // Called only for its wait: it returns once the directory shows rows, so the search header
        // is clicked after the first load.
        EnterpriseContactActivityTest.rows(directory);
        directory.findViewById(R.id.search_layout).performClick();
        Intent next = nextStarted(directory);
        assertEquals(EnterpriseSearchActivity.class.getName(), next.getComponent().getClassName());

        final Activity search = Robolectric.buildActivity(EnterpriseSearchActivity.class, next).setup().visible().get();
        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        edit.setText("赵");
        // Submits through the editor action, as the keyboard's search key does, rather than
        // through a button.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(await(new Callable<Boolean>() {
            public Boolean call() {
                return shows(search.findViewById(R.id.search_ll), "赵六");
            }
        }));
        // Checked after the hit has appeared, so results are in; the other colleague's name there
        // would mean the query did not filter.
        assertFalse(shows(search.findViewById(R.id.search_ll), "李四"));
    }
}
