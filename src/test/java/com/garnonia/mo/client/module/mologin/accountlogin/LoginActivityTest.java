/*
 * Feeds invalid phone and password pairs to the login form and checks that each is refused with
 * its own toast before any request goes out. The absence of a loading dialog is taken as the sign
 * that no request was sent.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.garnonia.mo.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks on phone number and password that run before a login request is sent. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns the toast shown for one tap; the reset keeps an earlier case's message from being
     * returned, and no dialog may have appeared.
     */
    private static String rejection(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_psw)).setText(password);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        assertNull("no request (no loading dialog) for " + phone + "/" + password, ShadowDialog.getLatestDialog());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void invalidPhoneOrPasswordIsRejectedBeforeAnyRequest() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone is checked before the password.
        assertEquals(activity.getString(R.string.phone_num_could_not_be_null),
                rejection(activity, "", "abc123"));
        assertEquals(activity.getString(R.string.phone_num_could_not_contains_space),
                rejection(activity, "138 0000 0000", "abc123"));
        assertEquals(activity.getString(R.string.psw_not_support_space),
                rejection(activity, "13800000000", "abc 123"));
        assertEquals(activity.getString(R.string.psw_only_support_num_latter_underline),
                rejection(activity, "13800000000", "abc-123"));
        // Twenty-two characters, all of allowed kinds, get the same message as a bad character, so
        // the length limit shares that message.
        assertEquals(activity.getString(R.string.psw_only_support_num_latter_underline),
                rejection(activity, "13800000000", "a123456789012345678901"));
    }
}
