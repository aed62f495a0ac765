/*
 * Drives the account screens end to end under Robolectric: it taps real views, then reads toasts
 * and started intents, against the backend that the AppRun rule provides and that addUsers seeds
 * with one user who has a password and one who has none. The helpers build on each other.
 * clickLogin fills and taps the login form, and passwordLogin adds the wait for the screen that
 * login starts. meTab builds on passwordLogin to reach the me tab, and companyMenu builds on meTab
 * and tapOpens to reach a company action screen. Asynchronous work is waited out with AppRun.await
 * on a condition, such as a six-character code reaching the verify field or the stored token
 * changing.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.momycenter.activity.AccountAndSafetyActivity;
import com.garnonia.mo.client.module.momycenter.activity.EnterpriseInfoActivity;
import com.garnonia.mo.client.module.momycenter.activity.QuitCompanyActivity;
import com.garnonia.mo.client.module.momycenter.activity.ReplacePhone;
import com.garnonia.mo.client.module.momycenter.activity.UserInfoSetActivity;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.server.PAIMRemoteService;
import com.standin.server.AppBackendServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Login, SMS login, forgotten password, token re-login, phone change, registration and company, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public final AppRun app = new AppRun();
    /**
     * Taken from the rule in addUsers, so each test works against the backend its own rule made.
     */
    private AppBackendServer backend;

    @Before
    public void addUsers() {
        backend = app.backend;
        // This user has a password, so password login works for it; meTab and the later relogins
        // reuse the same number and password.
        backend.addUser("13800000000", "abc123", "张三");
        // A null password leaves this user able to log in only by SMS code, which the first test
        // checks through the toast that tells the user to use one.
        backend.addUser("13900000000", null, "李四");
    }

    /**
     * Returns the latest toast text once a toast is shown after the action, waiting because the
     * login answer arrives asynchronously.
     */
    static String toastAfter(Runnable action) {
        // Without this reset, a toast from the previous step would end the wait at once and be
        // returned as this step's answer.
        ShadowToast.reset();
        action.run();
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills phone and password and taps login without waiting, so callers follow it with a toast
     * wait or a started-screen wait.
     */
    public static void clickLogin(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psw)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Password login through the login screen; returns the screen it opens. */
    public static Intent passwordLogin(LoginActivity login, String phone, String password) {
        clickLogin(login, phone, password);
        return AppRun.nextStarted(login);
    }

    @Test
    public void passwordLoginRefusalsAreToldToTheUserAndASuccessClosesTheLoginScreen() {
        // setup() takes the activity through create, start and resume, so its views exist and take
        // clicks.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A wrong password for a user who has one gives the password-error message.
        assertEquals(login.getString(R.string.psw_error), toastAfter(new Runnable() {
            public void run() {
                clickLogin(login, "13800000000", "abc124");
            }
        }));
        // The passwordless user is refused with the hint to log in by SMS code, whatever password
        // is typed.
        assertEquals(login.getString(R.string.user_do_not_have_set_psw_please_use_otp), toastAfter(new Runnable() {
            public void run() {
                clickLogin(login, "13900000000", "abc123");
            }
        }));
        // Neither refusal may have started a screen; this is checked before the successful login
        // below queues one.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(MainActivity.class.getName(), passwordLogin(login, "13800000000", "abc123").getComponent().getClassName());
        // The login screen closes itself once main is opened.
        assertTrue(login.isFinishing());
    }

    @Test
    public void smsCodeLoginOpensMain() {
        // The SMS-login screen is built on its own, with no login screen before it.
        final OTPActivity otp = Robolectric.buildActivity(OTPActivity.class).setup().get();
        ((EditText) otp.findViewById(R.id.et_phone)).setText("13900000000");
        // Asking for a code makes the field fill in, so the test waits for six characters, the
        // code's length, instead of typing one.
        otp.findViewById(R.id.tv_get_otp).performClick();
        final EditText code = (EditText) otp.findViewById(R.id.et_verify);
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().length() == 6;
            }
        });
        otp.findViewById(R.id.btn_login).performClick();
        Intent main = AppRun.nextStarted(otp);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK; // the login screens under it go
        // Masking with both flags checks that each is set, whatever other flags the intent
        // carries.
        assertEquals(newTask, main.getFlags() & newTask);
        // A successful SMS login leaves an access token in the IM client.
        assertTrue(PAIMApi.getInstance().hasAccessToken());
    }

    @Test
    public void forgottenPasswordIsReplacedAfterSmsCheck() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_psw).performClick();
        // The forgot-password tap starts its screen without a request, so the next started intent
        // is read straight from the shadow.
        Intent forget = shadowOf(login).getNextStartedActivity();
        // The screen is built from the intent the login screen started, so it gets whatever extras
        // that intent carries.
        ForgetPswActivity forgetScreen = Robolectric.buildActivity(ForgetPswActivity.class, forget).setup().get();
        ((EditText) forgetScreen.findViewById(R.id.et_phone)).setText("13800000000");
        forgetScreen.findViewById(R.id.tv_get_otp).performClick();
        final EditText code = (EditText) forgetScreen.findViewById(R.id.et_verify);
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().length() == 6;
            }
        });
        // Next is tapped only once the code is in; the verify step then starts the reset screen.
        forgetScreen.findViewById(R.id.btn_next).performClick();
        Intent reset = AppRun.nextStarted(forgetScreen);
        ReSetPswActivity resetScreen = Robolectric.buildActivity(ReSetPswActivity.class, reset).setup().get();
        ((EditText) resetScreen.findViewById(R.id.et_pswp)).setText("new_pw9");
        resetScreen.findViewById(R.id.btn_next).performClick();
        // Saving the new password leads back to login.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(resetScreen).getComponent().getClassName());

        // A fresh login screen checks that the backend now accepts the new password for this user.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                passwordLogin(again, "13800000000", "new_pw9").getComponent().getClassName());
    }

    @Test
    public void tokenReloginSwapsTheTokenAndARevokedOneIsWiped() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        passwordLogin(login, "13800000000", "abc123");
        // The token from the password login, kept to compare with the one obtained after the
        // service starts.
        final String first = IMClientConfig.getInstance().getAccesstoken();
        // Once the IM service is created, the stored token is expected to change with no further
        // call, which the wait below detects.
        PAIMRemoteService service = Robolectric.buildService(PAIMRemoteService.class).create().get();
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !first.equals(IMClientConfig.getInstance().getAccesstoken());
            }
        });
        String second = IMClientConfig.getInstance().getAccesstoken();
        // The backend no longer knows the first token and knows the second, so the relogin
        // replaced the session rather than adding one.
        assertNull(backend.find(first));
        assertNotNull(backend.find(second));

        // Ending the user's sessions on the backend makes the explicit token request below be
        // refused.
        backend.endSessions("13800000000");
        service.requestLoginAccessToken();
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // An empty username is the sign that the client wiped its login after the refusal.
                return "".equals(IMClientConfig.getInstance().getUsername());
            }
        });
        assertFalse(PAIMApi.getInstance().hasAccessToken());
        // The service was created by hand here, so it is destroyed by hand too.
        service.onDestroy();
    }

    /** Taps the screen's "get code" and waits for the code it fills in. */
    static void getCode(Activity screen) {
        screen.findViewById(R.id.tv_get_otp).performClick();
        final EditText code = (EditText) screen.findViewById(R.id.et_verify);
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().length() == 6;
            }
        });
    }

    /** Codes to the old and to the new number, then the account is bound to the new one; a number already bound is refused. */
    @Test
    public void boundPhoneIsChangedAfterCodesToTheOldAndTheNewNumber() {
        // Logged in as the user with a password and sitting on the me tab; each tapOpens below
        // checks the started screen's class before building it.
        MainActivity main = meTab("13800000000", "张三");
        AccountAndSafetyActivity account = tapOpens(main, R.id.rl_account_and_secure_container, AccountAndSafetyActivity.class);
        ReplacePhone replace = tapOpens(account, R.id.rl_replace_phone, ReplacePhone.class);
        // The old number is verified first; after its code, its login button starts the new-number
        // screen.
        VerifyOldPhoneActivity old = tapOpens(replace, R.id.btn_change_phone, VerifyOldPhoneActivity.class);
        getCode(old);
        old.findViewById(R.id.btn_login).performClick();
        final VerifyNewPhoneActivity fresh = Robolectric.buildActivity(VerifyNewPhoneActivity.class, AppRun.nextStarted(old)).setup().get();

        ((EditText) fresh.findViewById(R.id.et_phone)).setText("13900000000");
        // The second seeded user's number is already bound to an account, so even asking for a
        // code is refused with a toast.
        assertEquals(fresh.getString(R.string.phone_has_bond), toastAfter(new Runnable() {
            public void run() {
                fresh.findViewById(R.id.tv_get_otp).performClick();
            }
        }));
        ((EditText) fresh.findViewById(R.id.et_phone)).setText("13700000000");
        getCode(fresh);
        fresh.findViewById(R.id.btn_login).performClick();
        // Binding the new number returns to account and safety.
        assertEquals(AccountAndSafetyActivity.class.getName(), AppRun.nextStarted(fresh).getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logging in with the new number and the unchanged password shows the account moved to it.
        assertEquals(MainActivity.class.getName(), passwordLogin(again, "13700000000", "abc123").getComponent().getClassName());
    }

    /** Registration by its own screens (nothing opens them) makes the account and its company. */
    @Test
    public void registrationMakesTheAccountAndItsCompany() {
        // Built directly, with a phone number no seeded user has.
        PersonalRegisterActivity register = Robolectric.buildActivity(PersonalRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone)).setText("13600000000");
        getCode(register);
        register.findViewById(R.id.btn_next).performClick();
        PersonalSetPswActivity password = Robolectric.buildActivity(PersonalSetPswActivity.class, AppRun.nextStarted(register)).setup().get();
        ((EditText) password.findViewById(R.id.et_pswp)).setText("pw_123");
        password.findViewById(R.id.btn_next).performClick();
        // Setting the password leads on to the company screen in the same flow.
        CompanyEstablishActivity company = Robolectric.buildActivity(CompanyEstablishActivity.class, AppRun.nextStarted(password)).setup().get();
        ((EditText) company.findViewById(R.id.et_company_name)).setText("新公司");
        ((EditText) company.findViewById(R.id.et_create_user)).setText("孙八");
        company.findViewById(R.id.btn_go2login).performClick();
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted(company).getComponent().getClassName());
        // A company id of 0 would mean no company; the login result the presenter holds for the
        // new number must carry a real one.
        assertNotEquals(0, LoginPresenter.getInstance().getLoginResult("13600000000").body.getCompanyId());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The password chosen during registration now logs in.
        assertEquals(MainActivity.class.getName(), passwordLogin(again, "13600000000", "pw_123").getComponent().getClassName());
    }

    /** A member leaves the company and the administrator disbands it, each after an SMS code; both are signed out. */
    @Test
    public void memberLeavesAndAdministratorDisbandsTheCompany() {
        // A third user joins only as a department member; the company is created with the first
        // user's number, and that user disbands it below.
        backend.addUser("13700000000", "abc123", "王五");
        String top = backend.enterprise.addCompany("Garnonia 科技", "13800000000");
        backend.enterprise.addMember(backend.enterprise.addDepartment(top, "研发部"), "13700000000", "工程师");

        // The member reaches the quit screen through the me tab, profile and company screens.
        QuitCompanyActivity quit = companyMenu("13700000000", "王五", QuitCompanyActivity.class);
        getCode(quit);
        quit.findViewById(R.id.btn_login).performClick();
        // Leaving the company opens login and, as the next line checks, drops the token.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(quit).getComponent().getClassName());
        assertFalse(PAIMApi.getInstance().hasAccessToken());
        // Logged in again, the member's me tab no longer shows the company name.
        assertFalse(AppRun.shows(meTab("13700000000", "王五").getWindow().getDecorView(), "Garnonia 科技"));

        // For the creator, the same menu item opens the disband screen instead of quit.
        DismissCompanyActivity disband = companyMenu("13800000000", "张三", DismissCompanyActivity.class);
        getCode(disband);
        disband.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(disband).getComponent().getClassName());
        // After disbanding, the creator's me tab no longer shows the company either.
        assertFalse(AppRun.shows(meTab("13800000000", "张三").getWindow().getDecorView(), "Garnonia 科技"));
    }

    /** Logs in, opens the me tab and waits for the user's name there. */
    private static MainActivity meTab(String phone, final String name) {
        Intent main = passwordLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, "abc123");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ((ViewGroup) screen.findViewById(R.id.main_bottom_container)).getChildAt(3).performClick();
        // Idling the main looper lets the fragment transaction commit, so the fragment's view
        // exists for the lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is looked up by the tag "MineFragment"; if the main screen used another
        // tag, this would be null.
        final View mine = screen.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
        // The name shows only after the profile has loaded, so its presence marks the tab as
        // ready.
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(mine, name);
            }
        });
        return screen;
    }

    /** Taps the view with this id on the screen and opens the screen that tap starts. */
    private static <T extends Activity> T tapOpens(Activity screen, int id, Class<T> next) {
        screen.findViewById(id).performClick();
        Intent intent = AppRun.nextStarted(screen);
        // Fails with the expected and actual class names when the tap opens some other screen,
        // before that screen is built.
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** From the me tab, the profile's company row opens the company screen; the one item of its title bar's menu opens next. */
    private static <T extends Activity> T companyMenu(String phone, String name, Class<T> next) {
        MainActivity main = meTab(phone, name);
        // Only a company member's me tab shows the company name; this guards the setup before
        // going further.
        assertTrue(AppRun.shows(main.getWindow().getDecorView(), "Garnonia 科技"));
        final UserInfoSetActivity profile = tapOpens(main, R.id.rl_head_container, UserInfoSetActivity.class);
        // The company row fills in after the profile loads, and it is tapped only once it shows
        // the name.
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return "Garnonia 科技".equals(((TextView) profile.findViewById(R.id.info_user_company)).getText().toString());
            }
        });
        EnterpriseInfoActivity company = tapOpens(profile, R.id.info_user_company_layout, EnterpriseInfoActivity.class);
        // The title bar's right image opens a popup menu, which the application shadow records as
        // its latest popup.
        company.findViewById(R.id.back_right_image_container).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.pop_layout)).getChildAt(0).performClick();
        Intent intent = AppRun.nextStarted(company);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
