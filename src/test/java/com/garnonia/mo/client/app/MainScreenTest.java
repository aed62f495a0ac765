package com.garnonia.mo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochatsession.fragment.SessionFragment;
import com.garnonia.mo.client.module.mofriend.fragment.ContactsFragment;
import com.garnonia.mo.client.module.momycenter.fragment.MineFragment;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNew;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.client.app.PAIMApi;
import com.standin.server.AppBackendServer;
import com.standin.server.ImSocketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J14: after a password login the main screen opens with four tabs, and tapping each shows its fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppBackendServer backend;
    private ImSocketServer im;

    @Before
    public void startServers() throws Exception {
        backend = new AppBackendServer();
        backend.addUser("13800000000", "abc123", "张三");
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(500)) {
            try {
                backend.start(8090);
                break;
            } catch (java.net.BindException e) { // another test run holds the port for a while
                if (System.currentTimeMillis() > end) throw e;
            }
        }
        im = new ImSocketServer(backend);
        im.start(5222);
    }

    @After
    public void stopServers() {
        PAIMApi.getInstance().removeAccessToken(); // the kit's stores outlive the test: sign out
        im.stop();
        backend.stop();
    }

    @Test
    public void loginOpensMainAndTabsSwitch() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.et_psw)).setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        Intent next = null;
        long end = System.currentTimeMillis() + 20000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(login).getNextStartedActivity();
            if (next == null) {
                try { Thread.sleep(50); } catch (InterruptedException e) { break; }
            }
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the login started the MDM client for the signed-in user (J93)
        assertFalse(com.lansalix.common.Config.getValue("USER", "", login).isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomPaneView pane = (BottomPaneView) main.findViewById(R.id.main_bottom_container);
        assertEquals(4, pane.getChildCount());
        Class<?>[] fragments = {SessionFragment.class, ContactsFragment.class,
                WorkMainFragmentNew.class, MineFragment.class};
        for (int i : new int[] {3, 2, 0, 1}) {
            pane.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pane.getSelectedTabIndex());
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(fragments[i].getSimpleName());
            assertNotNull(shown);
            assertTrue(shown.isVisible());
        }
        for (int i : new int[] {0, 2, 3}) {
            assertTrue(main.getSupportFragmentManager()
                    .findFragmentByTag(fragments[i].getSimpleName()).isHidden());
        }
    }
}
