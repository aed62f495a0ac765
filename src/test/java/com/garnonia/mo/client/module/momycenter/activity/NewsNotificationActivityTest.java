/*
 * Checks two notification switches reached from the me tab, reading each result both from the
 * switch and from the IM client config, where the saved setting shows up once the server answers.
 * logInAndOpenReceiveSwitch is the shared way in: it logs in, waits a fixed second, opens the me
 * tab and then the notification screen, and returns the receive switch. The show-content switch is
 * found through that switch's root view. The receive test seeds the backend setting off and
 * expects it on after a second login, and the show-content test drives that switch's confirmation
 * popup.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Switch;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.PAIMApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Whether new messages are notified is a setting the backend keeps for the user. */
@RunWith(RobolectricTestRunner.class)
public class NewsNotificationActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    /** Logs in, lets the settings sync of the login finish, and opens notifications from the me tab. */
    private Switch logInAndOpenReceiveSwitch() {
        final MainActivity main = app.logIn("13800000004", "abc123");
        // The wait is for elapsed time, not a condition, so the settings sync that login starts
        // gets a second to finish before the screen reads its values.
        final long end = System.currentTimeMillis() + 1000;
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(3).performClick();
        // The row exists only once the me tab's fragment has its view.
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.rl_new_message_notify_container) != null;
            }
        });
        main.findViewById(R.id.rl_new_message_notify_container).performClick();
        Intent open = AppRun.nextStarted(main);
        assertEquals(NewsNotificationActivity.class.getName(), open.getComponent().getClassName());
        return (Switch) Robolectric.buildActivity(NewsNotificationActivity.class, open).setup().get()
                .findViewById(R.id.notify_receive);
    }

    @Test
    public void receiveSwitchedOnStaysOnAfterANewLogin() {
        app.backend.addUser("13800000004", "abc123", "赵六");
        // "0" sets receiving off on the backend, so the switch must start unchecked.
        app.backend.settings.set("13800000004", "revPushmessage", "0");
        final Switch receive = logInAndOpenReceiveSwitch();
        assertFalse(receive.isChecked());

        receive.setPressed(true); // a touch
        receive.performClick();
        // The client config's flag turns on once the change has been saved.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return IMClientConfig.getInstance().getMsgNotifySwitch();
            }
        }));

        PAIMApi.getInstance().removeAccessToken(); // signed out
        // A new login reads the setting back, so a checked switch here means the backend kept it.
        assertTrue(logInAndOpenReceiveSwitch().isChecked());
    }

    /** A touch on the switch: pressed, toggled, released. */
    private static void touch(Switch view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Waits until the switch shows this state and the server has taken it. */
    private static boolean showContentSaved(final Switch show, final boolean on) {
        // Both must agree: the switch shows the state and the client config holds it after the
        // server took it.
        return AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return show.isChecked() == on && IMClientConfig.getInstance().getMsgNotifyShowContent() == on;
            }
        });
    }

    /** Show-content turned off (confirmed) and on again; turned off once more, its dialog closed without a choice leaves it on. */
    @Test
    public void showContentStaysOnWhenItsDialogIsClosedWithoutAChoice() {
        app.backend.addUser("13800000004", "abc123", "赵六");
        // Receive is left as the backend starts it, and show-content starts on.
        final Switch show = (Switch) logInAndOpenReceiveSwitch().getRootView().findViewById(R.id.notify_show);
        assertTrue(show.isChecked());

        touch(show);
        // The popup's choices carry integer tags; tag 0 is pressed to confirm turning show-content
        // off.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(0).performClick();
        assertTrue(showContentSaved(show, false));
        touch(show);
        // Turning it back on is not confirmed through any popup here, and it is saved at once.
        assertTrue(showContentSaved(show, true));

        touch(show);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // a tap outside it
        // Dismissing without a choice must leave both the switch and the saved setting on.
        assertTrue(show.isChecked());
        assertTrue(IMClientConfig.getInstance().getMsgNotifyShowContent());
    }
}
