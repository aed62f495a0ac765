package com.garnonia.mo.client.module.momycenter.activity;

import static com.garnonia.mo.client.module.mologin.accountlogin.AccountJobsTest.await;
import static com.garnonia.mo.client.module.mologin.accountlogin.AccountJobsTest.nextStarted;
import static com.garnonia.mo.client.module.mologin.accountlogin.AccountJobsTest.passwordLogin;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mologin.accountlogin.AccountJobsTest.Condition;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.standin.server.AppBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My profile and account screens, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    private AppBackendServer backend;

    @Before
    public void signIn() throws Exception {
        backend = new AppBackendServer();
        backend.addUser("13800000000", "abc123", "张三");
        backend.start(8090);
        passwordLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000000", "abc123");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private static UserInfoSetActivity profileShowing(final String name) {
        UserInfoSetActivity info = Robolectric.buildActivity(UserInfoSetActivity.class).setup().get();
        final TextView nameView = (TextView) info.findViewById(R.id.info_nick_name);
        await(new Condition() {
            public boolean met() {
                return name.equals(nameView.getText().toString());
            }
        });
        assertEquals(name, nameView.getText().toString());
        return info;
    }

    @Test
    public void newNicknameIsSavedOnTheServer() {
        UserInfoSetActivity info = profileShowing("张三");
        info.findViewById(R.id.info_nick_name_layput).performClick();
        Intent edit = nextStarted(info);
        UpdateUserNicknameActivity editor = Robolectric.buildActivity(UpdateUserNicknameActivity.class, edit).setup().get();
        ((TextView) editor.findViewById(R.id.set_nickname_update)).setText("张小三");
        editor.onClickRight(null);
        shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        profileShowing("张小三");
    }

    @Test
    public void signedInPasswordChangeTakesEffect() {
        AccountAndSafetyActivity account = Robolectric.buildActivity(AccountAndSafetyActivity.class).setup().get();
        account.onClickChangePsw(null);
        com.garnonia.mo.client.module.mologin.accountlogin.ReNewPswActivity renew = Robolectric.buildActivity(
                com.garnonia.mo.client.module.mologin.accountlogin.ReNewPswActivity.class, nextStarted(account)).setup().get();
        renew.findViewById(R.id.tv_get_otp).performClick();
        final TextView code = (TextView) renew.findViewById(R.id.et_verify);
        await(new Condition() {
            public boolean met() {
                return code.getText().length() == 6;
            }
        });
        renew.findViewById(R.id.btn_login).performClick();
        com.garnonia.mo.client.module.mologin.accountlogin.ReSetPswActivity reset = Robolectric.buildActivity(
                com.garnonia.mo.client.module.mologin.accountlogin.ReSetPswActivity.class, nextStarted(renew)).setup().get();
        ((TextView) reset.findViewById(R.id.et_pswp)).setText("changed_1");
        reset.findViewById(R.id.btn_next).performClick();
        assertEquals(AccountAndSafetyActivity.class.getName(), nextStarted(reset).getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(com.garnonia.mo.client.module.main.MainActivity.class.getName(),
                passwordLogin(again, "13800000000", "changed_1").getComponent().getClassName());
    }
}
