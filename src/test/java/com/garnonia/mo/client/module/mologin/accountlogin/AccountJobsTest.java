package com.garnonia.mo.client.module.mologin.accountlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.MainActivity;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.server.PAIMRemoteService;
import com.pingan.paimkit.connect.processor.IMController;
import com.standin.server.AppBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login, SMS login, forgotten password, token re-login and kick, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private AppBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new AppBackendServer();
        backend.addUser("13800000000", "abc123", "张三");
        backend.addUser("13900000000", null, "李四");
        backend.start(8090);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    public interface Condition {
        boolean met();
    }

    public static void await(Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(30); } catch (InterruptedException e) { break; }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        await(new Condition() {
            public boolean met() {
                return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
            }
        });
        return next[0];
    }

    static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        await(new Condition() {
            public boolean met() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    public static void clickLogin(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Password login through the login screen; returns the screen it opens. */
    public static Intent passwordLogin(LoginActivity login, String phone, String password) {
        clickLogin(login, phone, password);
        return nextStarted(login);
    }

    @Test
    public void passwordLoginRefusalsAreToldToTheUser() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(login.getString(R.string.psw_error), toastAfter(new Runnable() {
            public void run() {
                clickLogin(login, "13800000000", "abc124");
            }
        }));
        assertEquals(login.getString(R.string.user_do_not_have_set_psw_please_use_otp), toastAfter(new Runnable() {
            public void run() {
                clickLogin(login, "13900000000", "abc123");
            }
        }));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginOpensMain() {
        final OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        ((EditText) otp.findViewById(R.id.et_phone)).setText("13900000000");
        otp.findViewById(R.id.tv_get_otp).performClick();
        final EditText code = (EditText) otp.findViewById(R.id.et_verify);
        await(new Condition() {
            public boolean met() {
                return code.getText().length() == 6;
            }
        });
        otp.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
        assertTrue(PAIMApi.getInstance().hasAccessToken());
    }

    @Test
    public void forgottenPasswordIsReplacedAfterSmsCheck() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_psw).performClick();
        Intent forget = shadowOf(login).getNextStartedActivity();
        ForgetPswActivity forgetScreen = Robolectric.buildActivity(ForgetPswActivity.class, forget).setup().get();
        ((EditText) forgetScreen.findViewById(R.id.et_phone)).setText("13800000000");
        forgetScreen.findViewById(R.id.tv_get_otp).performClick();
        final EditText code = (EditText) forgetScreen.findViewById(R.id.et_verify);
        await(new Condition() {
            public boolean met() {
                return code.getText().length() == 6;
            }
        });
        forgetScreen.findViewById(R.id.btn_next).performClick();
        Intent reset = nextStarted(forgetScreen);
        ReSetPswActivity resetScreen = Robolectric.buildActivity(ReSetPswActivity.class, reset).setup().get();
        ((EditText) resetScreen.findViewById(R.id.et_pswp)).setText("new_pw9");
        resetScreen.findViewById(R.id.btn_next).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(resetScreen).getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                passwordLogin(again, "13800000000", "new_pw9").getComponent().getClassName());
    }

    @Test
    public void kickCode603LogsOutAndLockOpensLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent mainIntent = passwordLogin(login, "13800000000", "abc123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        IMController.sendingLogoutClient("603");
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertFalse(PAIMApi.getInstance().hasAccessToken());

        MainActivity locked = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        IMController.sendingLogoutClient("LOCK");
        assertEquals(LoginActivity.class.getName(), nextStarted(locked).getComponent().getClassName());
        assertTrue(locked.isFinishing());
    }

    @Test
    public void tokenReloginSwapsTheTokenAndARevokedOneIsWiped() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin(login, "13800000000", "abc123");
        final String first = IMClientConfig.getInstance().getAccesstoken();
        PAIMRemoteService service = Robolectric.buildService(PAIMRemoteService.class).create().get();
        await(new Condition() {
            public boolean met() {
                return !first.equals(IMClientConfig.getInstance().getAccesstoken());
            }
        });
        String second = IMClientConfig.getInstance().getAccesstoken();
        assertNull(backend.find(first));
        assertNotNull(backend.find(second));

        backend.endSessions("13800000000");
        service.requestLoginAccessToken();
        await(new Condition() {
            public boolean met() {
                return "".equals(IMClientConfig.getInstance().getUsername());
            }
        });
        assertFalse(PAIMApi.getInstance().hasAccessToken());
    }
}
