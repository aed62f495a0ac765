package com.pingan.paimkit.module.login.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.momycenter.activity.AccountAndSafetyActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.client.IMClientConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J11: logging out from account and security ends the session on the server, then opens login. */
@RunWith(RobolectricTestRunner.class)
public class PMLoginManagerTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void logoutEndsTheServerSession() {
        app.backend.addUser("13800000000", "abc123", "张三");
        final MainActivity main = app.logIn("13800000000", "abc123");
        final String token = IMClientConfig.getInstance().getAccesstoken();
        assertNotNull(app.backend.find(token));

        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(3).performClick();
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.rl_account_and_secure_container) != null;
            }
        });
        main.findViewById(R.id.rl_account_and_secure_container).performClick();
        Intent open = AppRun.nextStarted(main);
        AccountAndSafetyActivity account = Robolectric.buildActivity(AccountAndSafetyActivity.class, open).setup().get();
        account.onClickQuit(null); // the handler the layout's logout button names (issue 13)
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();

        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(account).getComponent().getClassName());
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.backend.find(token) == null;
            }
        }));
    }
}
