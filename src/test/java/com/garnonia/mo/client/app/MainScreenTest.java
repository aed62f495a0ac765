/*
 * Logs in, checks that the login left a user in the MDM config, and then taps the main screen's
 * bottom tabs in a mixed order. After each tap it idles the main looper, then checks the selected
 * index and that the fragment tagged with that tab's class name is visible. At the end the three
 * tabs not last tapped must be hidden rather than removed.
 */
package com.garnonia.mo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochatsession.fragment.SessionFragment;
import com.garnonia.mo.client.module.mofriend.fragment.ContactsFragment;
import com.garnonia.mo.client.module.momycenter.fragment.MineFragment;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNew;
import com.garnonia.mo.client.widgets.views.BottomPaneView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a password login the main screen opens with four tabs, and tapping each shows its fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each test instance gets its own AppRun, whose backend receives the account before the login.
     */
    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void loginOpensMainAndTabsSwitch() {
        app.backend.addUser("13800000000", "abc123", "张三");
        MainActivity main = app.logIn("13800000000", "abc123");
        // the login started the MDM client for the signed-in user
        assertFalse(com.lansalix.common.Config.getValue("USER", "", main).isEmpty());

        BottomPaneView pane = (BottomPaneView) main.findViewById(R.id.main_bottom_container);
        // The pane's four children line up by index with the `fragments` array below.
        assertEquals(4, pane.getChildCount());
        Class<?>[] fragments = {SessionFragment.class, ContactsFragment.class,
                WorkMainFragmentNew.class, MineFragment.class};
        // With 3, 2, 0, 1 each tap moves to a different tab than the one before, and the loop ends
        // on index 1.
        for (int i : new int[] {3, 2, 0, 1}) {
            pane.getChildAt(i).performClick();
            // The tab switch posts a fragment transaction, so the looper must run before the
            // fragment's state is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pane.getSelectedTabIndex());
            // Fragments are tagged with their class's simple name, which is how each one is found
            // here.
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(fragments[i].getSimpleName());
            assertNotNull(shown);
            assertTrue(shown.isVisible());
        }
        // Every tab tapped earlier must still be found by its tag, so switching tabs hides the
        // other fragments and keeps them in the manager.
        for (int i : new int[] {0, 2, 3}) {
            assertTrue(main.getSupportFragmentManager()
                    .findFragmentByTag(fragments[i].getSimpleName()).isHidden());
        }
    }
}
