/*
 * Drives the me tab's rows end to end. openMeTab seeds a user who creates a company and holds a
 * job in one of its departments, logs in and shows the me tab, and each test taps on from there
 * with tapOpens, which checks the started screen's class before building it. Results come back in
 * one of two ways: views that fill in after the backend answers, polled with AppRun.await, or
 * activity results handed back by hand with receiveResult. tapOpens and newPicture are public and
 * static, so other test classes can call them with their own AppRun.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivityTest;
import com.garnonia.mo.client.module.mochat.view.photocut.PhotoManageActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.ReNewPswActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.ReSetPswActivity;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.plugin.upgrade.UpgradeAppManager;
import com.garnonia.mo.client.plugin.upgrade.view.UpgradeActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.PAIMApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The me tab and the screens its rows open, tapped through from the start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Rule
    public final AppRun app = new AppRun();

    /**
     * The main screen with the me tab already shown, set up anew for each test.
     */
    private MainActivity main;

    @Before
    public void openMeTab() {
        app.backend.addUser("13800000000", "abc123", "张三");
        String company = app.backend.enterprise.addCompany("Garnonia 科技", "13800000000"); // its creator, with a job below
        // The job title given here is what the last test expects on the me tab.
        app.backend.enterprise.addMember(app.backend.enterprise.addDepartment(company, "研发部"), "13800000000", "经理");
        main = app.logIn("13800000000", "abc123");
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view with this id on the screen and opens the screen that tap starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T tapOpens(Activity screen, int id, Class<T> next) {
        screen.findViewById(id).performClick();
        Intent intent = AppRun.nextStarted(screen);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /**
     * Waits for the nickname field to show the name, then asserts it, so a timeout fails with the
     * expected and the shown values; returns the screen for chaining.
     */
    private static UserInfoSetActivity profileShowing(UserInfoSetActivity info, final String name) {
        final TextView nameView = (TextView) info.findViewById(R.id.info_nick_name);
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(nameView.getText().toString());
            }
        });
        assertEquals(name, nameView.getText().toString());
        return info;
    }

    @Test
    public void newNicknameIsSavedFromTheTitleBar() {
        UserInfoSetActivity info = profileShowing(tapOpens(main, R.id.rl_head_container, UserInfoSetActivity.class), "张三");
        info.findViewById(R.id.info_head).performClick(); // the photo menu
        shadowOf(Looper.getMainLooper()).idle();
        // A positive width shows the album item was laid out in the popup, not merely present.
        assertTrue(AppRun.withText(info.menuWindow.getContentView(), "从手机相册选择").getWidth() > 0);
        // Closed so that the next tap reaches the screen rather than the popup.
        info.menuWindow.dismiss();
        UpdateUserNicknameActivity editor = tapOpens(info, R.id.info_nick_name_layput, UpdateUserNicknameActivity.class);
        assertNotNull(((ImageView) editor.findViewById(R.id.set_clean_update_name)).getDrawable());
        ((TextView) editor.findViewById(R.id.set_nickname_update)).setText("张小三");
        // The title bar's right text saves; the test takes the editor finishing as the sign the
        // save went through.
        editor.findViewById(R.id.back_right_text).performClick();
        final Activity saving = editor;
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return saving.isFinishing();
            }
        });
        // The editor's result is passed to the profile under the editor's intent, so the open
        // profile shows the new name.
        shadowOf(info).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        profileShowing(info, "张小三");
        // the server keeps it: the profile opened again loads it from there
        profileShowing(tapOpens(main, R.id.rl_head_container, UserInfoSetActivity.class), "张小三");
    }

    @Test
    public void nicknameWithARareIdeographIsSaved() {
        UserInfoSetActivity info = profileShowing(tapOpens(main, R.id.rl_head_container, UserInfoSetActivity.class), "张三");
        UpdateUserNicknameActivity editor = tapOpens(info, R.id.info_nick_name_layput, UpdateUserNicknameActivity.class);
        ((TextView) editor.findViewById(R.id.set_nickname_update)).setText("张\uD842\uDFB7"); // U+20BB7, a CJK ideograph, no emoji
        // The name is a character outside the basic plane, two UTF-16 units, and it must come back
        // intact when the profile is reopened from the backend.
        AppRun.tapShown(editor.findViewById(R.id.back_right_text));
        final Activity saving = editor;
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return saving.isFinishing();
            }
        }));
        shadowOf(info).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        profileShowing(tapOpens(main, R.id.rl_head_container, UserInfoSetActivity.class), "张\uD842\uDFB7");
    }

    @Test
    public void pictureFromTheAlbumCroppedIsUploadedAsTheProfilePicture() throws Exception {
        assertTrue(newPicture(app, profileShowing(tapOpens(main, R.id.rl_head_container, UserInfoSetActivity.class), "张三")));
    }

    /** The profile's picture set to one from the album, cropped: whether the stand-in holds the crop and the profile says so. */
    public static boolean newPicture(final AppRun app, UserInfoSetActivity info) throws Exception {
        AppRun.tapShown(info.findViewById(R.id.info_head));
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.tapShown(AppRun.withText(info.menuWindow.getContentView(), "从手机相册选择"));
        // The album request is answered with RESULT_OK and a black picture file made by the chat
        // tests, under the intent the album tap started.
        shadowOf(info).receiveResult(AppRun.nextStarted(info), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(ChatActivityTest.picture(Color.BLACK))));
        // Accepting the picture starts the crop screen.
        Intent cropping = AppRun.nextStarted(info);
        // visible() gives the crop screen a laid-out window, so its confirm button has a real size
        // to tap.
        final PhotoManageActivity crop = Robolectric.buildActivity(PhotoManageActivity.class, cropping).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.tapShown(crop.findViewById(R.id.btn_sure_cut)); // 确定 shows inside the window, with a real size
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return crop.isFinishing();
            }
        });
        // Reset before the result is delivered, so the success toast found below belongs to this
        // upload.
        ShadowToast.reset();
        shadowOf(info).receiveResult(cropping, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The cropped file is read so its bytes can be compared with what the backend stores.
        final byte[] cropped = Files.readAllBytes(new File(shadowOf(crop).getResultIntent().getStringExtra(PhotoManageActivity.PATH)).toPath());
        final String done = info.getString(R.string.set_head_view_success);
        return AppRun.await(new Callable<Boolean>() { // the stand-in holds the crop, and the profile shows it
            public Boolean call() {
                // Any stored object with exactly the crop's bytes counts; only then is the toast
                // checked, so the upload and the message must both hold.
                for (String key : app.backend.chat.keys()) {
                    if (Arrays.equals(cropped, app.backend.chat.object(key))) {
                        return done.equals(ShadowToast.getTextOfLatestToast());
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void passwordChangedInAccountAndSecurityTakesEffect() {
        AccountAndSafetyActivity account = tapOpens(main, R.id.rl_account_and_secure_container, AccountAndSafetyActivity.class);
        ReNewPswActivity renew = tapOpens(account, R.id.rl_change_psw, ReNewPswActivity.class);
        renew.findViewById(R.id.tv_get_otp).performClick();
        final TextView code = (TextView) renew.findViewById(R.id.et_verify);
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return code.getText().length() == 6;
            }
        });
        // After the code is in, the verify screen's button opens the reset screen.
        ReSetPswActivity reset = tapOpens(renew, R.id.btn_login, ReSetPswActivity.class);
        ((TextView) reset.findViewById(R.id.et_pswp)).setText("changed_1");
        reset.findViewById(R.id.btn_next).performClick();
        assertEquals(AccountAndSafetyActivity.class.getName(), AppRun.nextStarted(reset).getComponent().getClassName());

        // With the token removed, the relogin below has to use the new password; that login is
        // this test's final check.
        PAIMApi.getInstance().removeAccessToken();
        app.logIn("13800000000", "changed_1");
    }

    @Test
    public void logoutFromAccountAndSecurityEndsTheServerSessionAndOpensLogin() {
        // The session token from the setup login, which the backend must know before logout.
        final String token = IMClientConfig.getInstance().getAccesstoken();
        assertNotNull(app.backend.find(token));
        AccountAndSafetyActivity account = tapOpens(main, R.id.rl_account_and_secure_container, AccountAndSafetyActivity.class);
        account.findViewById(R.id.btn_quit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's buttons carry integer tags; tag 1 confirms the logout.
        confirm.getWindow().getDecorView().findViewWithTag(1).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(account).getComponent().getClassName());
        assertFalse(PAIMApi.getInstance().hasAccessToken());
        // The server session ends after the screen has switched, so its removal is awaited rather
        // than asserted at once.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.backend.find(token) == null;
            }
        }));
    }

    @Test
    public void updateCheckFromAboutOffersThePublishedRelease() {
        UpgradeAppManager.getInstance().clearInstance(); // process-wide: an earlier test may have left a release
        // Cleared for the same reason, so that a flag left set by another test cannot change what
        // this check opens.
        UpgradeActivity.isShow = false;
        // Publishes version 1.2.1 with a 1024-byte package, which the about screen must then
        // report as a new version.
        app.backend.publishRelease("1.2.1", "2", "fixes", null, new byte[1024]);
        SettingAboutActivity about = tapOpens(main, R.id.rl_about_we_container, SettingAboutActivity.class);
        about.findViewById(R.id.update_container).performClick();
        Intent upgrade = AppRun.nextStarted(about);
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The version row must show the formatted new-version message with the published version
        // number.
        assertEquals(about.getString(R.string.setting_about_has_new_version, "1.2.1"),
                ((TextView) about.findViewById(R.id.update_version)).getText().toString());
    }

    @Test
    public void meTabRowsOpenNoticesAndHelpAndCleanTheCache() {
        final TextView job = (TextView) main.findViewById(R.id.tv_job);
        // The job title fills in after the backend answers, so it is awaited before the rows are
        // tapped.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return "经理".equals(job.getText().toString());
            }
        }));
        // For notifications, only the class of the started screen is checked.
        tapOpens(main, R.id.rl_new_message_notify_container, NewsNotificationActivity.class);
        WebViewActivity help = tapOpens(main, R.id.rl_new_message_help_container, WebViewActivity.class);
        assertEquals(main.getString(R.string.help_and_feedback), ((TextView) help.findViewById(R.id.tv_web_title)).getText().toString());

        ShadowToast.reset();
        main.findViewById(R.id.rl_clean_memory_container).performClick();
        // The ok button of the latest dialog confirms clearing the cache.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        final String cleaned = main.getString(R.string.clear_cache_cuccess);
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return cleaned.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Asserted after the wait, so a timeout fails here with the expected message.
        assertEquals(cleaned, ShadowToast.getTextOfLatestToast());
    }
}
