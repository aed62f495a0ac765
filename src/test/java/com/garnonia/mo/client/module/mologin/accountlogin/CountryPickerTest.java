/*
 * Checks that the calling code picked on the country list appears on the login screen. The login
 * screen is reached through the splash screen, and the picker's result code and intent are handed
 * back to login by hand with receiveResult.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The login screen's area code, picked from the country list. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void pickedCountrysCodeGoesOnTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppRun.nextStarted(splash)).setup().get();
        login.findViewById(R.id.rl_more_area).performClick();
        Intent pick = AppRun.nextStarted(login);
        // visible() attaches the window so the RecyclerView lays out its rows; without a layout
        // pass the list would have no children to read.
        CountryAndAreaActivity countries = Robolectric.buildActivity(CountryAndAreaActivity.class, pick).setup().visible().get();
        final RecyclerView list = (RecyclerView) countries.findViewById(R.id.rv_country);
        // Rows appear only once the country data is bound, so the first child is read after the
        // list has any.
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        View row = list.getChildAt(0);
        String code = ((TextView) row.findViewById(R.id.tv_num)).getText().toString();
        row.performClick();

        // The result is delivered under the same intent that started the picker, as the answer to
        // that request.
        shadowOf(login).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        String shown = ((TextView) login.findViewById(R.id.tv_area_num)).getText().toString();
        // The first row's code differs from +86, so the match below cannot come from the screen
        // having shown +86 already.
        assertNotEquals("+86", code);
        assertEquals(code, shown);
    }
}
