/*
 * A screen where the user types a new phone number, requests a one-time code for it, and then
 * submits the code to move the account onto that number. Text watchers keep the clear icon, the
 * get-code link colour and the submit button colour in step with the two fields, while touch and
 * focus listeners show, hide and act on the clear icon. Requesting a code goes through
 * LoginPresenter and starts the countdown. Submitting first validates the code through
 * LoginPresenter and, only on success, calls EnterprisePresenter to rebind the phone, after which
 * the new number is saved as the current login user. Failures from all three network calls go
 * through one shared error-code switch.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.enterprise.listener.UserInfolistener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.listener.SmsCodeValidateListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.TimeCount;
import com.garnonia.mo.client.module.mologin.view.PhoneEditText;
import com.garnonia.mo.client.module.momycenter.activity.AccountAndSafetyActivity;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;

/**
 * Acts as its own click, focus and touch listener, so each callback below switches on the view id
 * to tell the widgets apart.
 */
@Instrumented
public class VerifyNewPhoneActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    private Button btnLogin;
    private PhoneEditText etPhone;
    private EditText etVerify;
    private TextView tvGetOTP;
    /**
     * Countdown bound to the get-code link; created in initEvent, started after each successful
     * code request, and cancelled and nulled in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Holds the dialling prefix; its trimmed text is put in front of the typed number for both the
     * code request and the validation call.
     */
    private TextView tvAreaNum;
    /**
     * Kept as a field because the loading dialog opened in validNewPhone is dismissed inside both
     * the validation callback and the later rebond callback.
     */
    private Dialog validAndChangePhoneDialog;

    /**
     * Launches this screen with a plain intent carrying no extras; nothing is read from the intent
     * in this class.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, VerifyNewPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The tracing start and end calls bracket the whole setup. initView must come before
        // initEvent, because initEvent uses the views that initView looks up.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * Empty override, so nothing runs when the base class asks for status bar setup on this
     * screen.
     */
    @Override
    public void setStatusBar() {

    }

    /**
     * setContentView must run before any findViewById call here; the title is set to an empty
     * string so no title text shows.
     */
    private void initView() {
        setContentView(R.layout.activity_verify_new_phone);
        setTitle("");
        btnLogin = (Button) findViewById(R.id.btn_login);
        etPhone = (PhoneEditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        tvGetOTP = (TextView) findViewById(R.id.tv_get_otp);
        tvAreaNum = (TextView) findViewById(R.id.tv_area_num);
    }

    private void initEvent() {
        btnLogin.setOnClickListener(this);
        findViewById(R.id.rl_more_area).setOnClickListener(this);
        findViewById(R.id.tv_get_otp).setOnClickListener(this);
        findViewById(R.id.tv_get_no_otp).setOnClickListener(this);
        etPhone.setOnTouchListener(this);
        etVerify.setOnTouchListener(this);
        etPhone.setOnFocusChangeListener(this);
        etVerify.setOnFocusChangeListener(this);
        // On each edit this watcher refreshes the clear icon. After the edit it updates the
        // get-code link state and the submit button colour.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                showOrHideCleanIco(etPhone);
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                otpTextViewStatus();
                setButtonBackground(editable);
            }
        });
        // Calls setButtonBackground both before and after each change. That method reads the field
        // itself, so the call after the change is the one that reflects the new text.
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                setButtonBackground(s);
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                showOrHideCleanIco(etVerify);
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                setButtonBackground(editable);
            }
        });
        tvGetOTP.setClickable(true);
        tvGetOTP.setTextColor(getResources().getColor(R.color.color_A9AFC5));
        // Given a total of 60000 ms, a step of 1000 ms and the link it drives; it is not started
        // here.
        timeCount = new TimeCount(60000, 1000, tvGetOTP);
    }

    /**
     * Only while the phone field has text is the get-code link clickable and shown in the active
     * colour. An empty field greys it out and makes it unclickable.
     */
    private void otpTextViewStatus() {
        if (etPhone.getPhoneText().length() > 0) {
            tvGetOTP.setTextColor(getResources().getColor(R.color.color_015FFF));
            tvGetOTP.setClickable(true);
        } else {
            tvGetOTP.setTextColor(getResources().getColor(R.color.color_A9AFC5));
            tvGetOTP.setClickable(false);
        }
    }

    /**
     * Ignores its argument and reads the code field directly, so both watchers colour the button
     * from the code field alone: any text gives the solid colour, empty gives the faded one. The
     * button stays clickable either way; validNewPhone does the real checks.
     */
    private void setButtonBackground(final CharSequence s) {
        if (etVerify.getText().toString().length() > 0) {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_2D81FF));
        } else {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_4D2D81FF));
        }
    }

    @Override
    public void onClick(final View v) {
        // The click is recorded for tracing before dispatch.
        CrashTrail.getInstance().onClickEventEnter(v, VerifyNewPhoneActivity.this);
        switch (v.getId()) {
            case R.id.rl_more_area:
                CountryAndAreaActivity.start(this);
                break;
            case R.id.tv_get_otp:
                getOtp();
                break;
            case R.id.btn_login:
                validNewPhone();
                break;
            case R.id.tv_get_no_otp:
                ContactAdministerActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: empty phone, then empty trimmed code, each with its own toast and early
     * return. Only after both pass is the loading dialog shown and the validation request sent.
     */
    private void validNewPhone() {
        final String phone = etPhone.getPhoneText();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        final String verifyCode = etVerify.getText().toString().trim();
        if (TextUtil.isEmpty(verifyCode)) {
            Toast.makeText(this, getResources().getString(R.string.please_get_otp), Toast.LENGTH_SHORT).show();
            return;
        }
        String areaNum = tvAreaNum.getText().toString().trim();
        if (TextUtil.isEmpty(verifyCode) || verifyCode.length() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.otp_incorrect), Toast.LENGTH_SHORT).show();
        } else {
            // Not cancelable, so back cannot dismiss it while the request runs; it stays up until
            // a callback dismisses it.
            validAndChangePhoneDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.rebond_phone));
            validAndChangePhoneDialog.setCancelable(false);
            DialogFactory.showDialog(validAndChangePhoneDialog);
            // Example: prefix text "+44" and typed number "7700900123" give "+447700900123".
            final String number = areaNum + phone;
            // The same value 8 goes to getOtpValidateCode in getOtp and here, so the request and
            // the validation use matching arguments.
            LoginPresenter.getInstance().otpValidateCode(number, verifyCode, String.valueOf(8), new SmsCodeValidateListener() {
                @Override
                public void onSmsCodeValidateFinish(final boolean success,final int errorCode) {
                    // An empty network type string from NetworkTool shows the network toast in
                    // place of any result, even when success is true.
                    boolean bNetErr = NetworkTool.getNetworkType(VerifyNewPhoneActivity.this).equals("");
                    DialogFactory.dismissLoadingDialog(validAndChangePhoneDialog);
                    if (bNetErr) {
                        Toast.makeText(VerifyNewPhoneActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    } else {
                        if (success) {
                            // Only the bare typed number, without the prefix, is passed on for
                            // rebinding.
                            rebond(phone);
                        } else {
                            errorMessageShow(errorCode);
                        }
                    }
                }
            });

        }
    }

    /**
     * Second step of the change, reached only after the code has validated. The network check here
     * applies only on failure, so a successful result is never hidden by it.
     */
    private void rebond(final String phone) {
        EnterprisePresenter.getInstance().rebond(phone, new UserInfolistener() {
            @Override
            public void onSetUserInfoFinish(boolean success, int errorCode) {
                boolean bNetErr = !success && NetworkTool.getNetworkType(VerifyNewPhoneActivity.this).equals("");
                // Same dialog that the validation callback already dismissed before calling
                // rebond.
                DialogFactory.dismissLoadingDialog(validAndChangePhoneDialog);
                if (bNetErr) {
                    Toast.makeText(VerifyNewPhoneActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else {
                    if (success) {
                        Toast.makeText(VerifyNewPhoneActivity.this, getResources().getString(R.string.phone_change_success), Toast.LENGTH_SHORT).show();
                        // On success the user is sent to the account and safety screen, and the
                        // stored login user is replaced by the bare number, the same value rebond
                        // sent. This activity is not finished here.
                        AccountAndSafetyActivity.actionStart(VerifyNewPhoneActivity.this);
                        //修改本地登录用户
                        SharedPreferencesUtil.setValue(VerifyNewPhoneActivity.this, "current_login_user", "current_login_user", phone);
                    } else {
                        errorMessageShow(errorCode);
                    }
                }
            }
        });

    }

    /**
     * Repeats validNewPhone's empty-phone check, then shows its own local non-cancelable dialog,
     * which only this callback dismisses.
     */
    private void getOtp() {
        final String phone = etPhone.getPhoneText();
        if (TextUtil.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT)
                    .show();
        } else {
            final String areaNum = tvAreaNum.getText().toString().trim();
            final Dialog loadingDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.get_otp_dialog));
            loadingDialog.setCancelable(false);
            DialogFactory.showDialog(loadingDialog);
            LoginPresenter.getInstance().getOtpValidateCode(areaNum + phone, 8, new GetOtpSmsCodeListener() {
                @Override
                public void onGetSmsCodeFinish(final boolean success, final int errorCode, LoginForOtpCodeBean loginBean) {
                    DialogFactory.dismissLoadingDialog(loadingDialog);
                    if (success) {
                        etVerify.setText(errorCode + "");
                        Toast.makeText(VerifyNewPhoneActivity.this, getResources().getString(R.string.get_otp_success), Toast.LENGTH_SHORT).show();
                        // onDestroy sets timeCount to null, so this check keeps a reply arriving
                        // after destruction from failing.
                        if (timeCount != null) {
                            timeCount.start();
                        }
                        // Moves the cursor to the end of the filled text. The clear icon is then
                        // shown only if the field has focus, matching onFocusChange.
                        etVerify.setSelection(etVerify.getText().length());
                        if (etVerify.hasFocus()) {
                            showOrHideCleanIco(etVerify);
                        } else {
                            etVerify.setCompoundDrawables(null, null, null, null);
                        }

                    } else {
                        errorMessageShow(errorCode);
                    }
                }
            });

        }
    }

    /**
     * Shared by all three callbacks. Codes 605 and 689 both open the register dialog, 625 and 641
     * show the same bound-phone message, and any unlisted code falls to the unknown-error toast.
     */
    private void errorMessageShow(int errorCode) {
        switch (errorCode) {
            case 601:
                Toast.makeText(this, getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
                break;
            case 605: //未注册
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 608: //手机号格式错误
                Toast.makeText(VerifyNewPhoneActivity.this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                break;
            case 617: //密码错误
                Toast.makeText(this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 622://otp错误
                Toast.makeText(this, getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
                break;
            case 623: //otp已经失效，请重新获取
                Toast.makeText(this, getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
                break;
            case 625://手机号已绑定
                Toast.makeText(this, getResources().getString(R.string.phone_has_bond), Toast.LENGTH_SHORT).show();
                break;
            case 641://手机号已被绑定
                Toast.makeText(VerifyNewPhoneActivity.this, getResources().getString(R.string.phone_has_bond), Toast.LENGTH_SHORT).show();
                break;
            case 689:
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 805: //获取验证码过于频繁
                Toast.makeText(VerifyNewPhoneActivity.this, getResources().getString(R.string.get_otp_is_frequent_try_later), Toast.LENGTH_SHORT).show();
                break;
            case 1111: //communication error
                // The message depends on current connectivity: with a network the server data is
                // blamed, without one the user is told about the connection.
                if (CommNetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(this, getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            default: //未知错误
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns whatever touchDelete returns. The code field also refreshes its clear icon on every
     * touch event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isOn = false;
        switch (v.getId()) {
            case R.id.et_phone:
                isOn = touchDelete(etPhone, event);
                break;
            case R.id.et_verify:
                onTouchEtContent(etVerify);
                isOn = touchDelete(etVerify, event);
                break;
        }
        return isOn;
    }

    /**
     * Shows the icon only for non-empty text; an empty field is left unchanged.
     */
    private void onTouchEtContent(EditText et) {
        if (!TextUtils.isEmpty(et.getText().toString())) {
            showOrHideCleanIco(et);
        }
    }

    // Clears the field when the touch lands on the right-hand clear icon
    private boolean touchDelete(EditText et, MotionEvent event) {
        boolean isOn = false;
        // Index 2 of the compound drawables is the right-hand slot, where showOrHideCleanIco puts
        // the clear icon. Null means no icon is showing, so nothing is cleared.
        final Drawable drawable = et.getCompoundDrawables()[2];
        if (drawable != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN counts. Example hit test: with width 600, right padding 20 and icon
            // width 40 the limit is 540, so a press at x 560 clears the field and one at x 500
            // does not.
            if (event.getX() > et.getWidth() - et.getPaddingRight() - drawable.getIntrinsicWidth()) {
                et.setText("");
            }
        }
        // Always false, so the field still receives the touch for focus and cursor placement.
        return isOn;
    }

    /**
     * Only request code 8 with RESULT_OK is handled. The returned "areaNum" extra gets a "+" in
     * front, e.g. "44" becomes "+44", the form later put before the phone number.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                    final String areaNum = data.getStringExtra("areaNum");
                    tvAreaNum.setText("+" + areaNum);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from updating the link after destruction; setting it to
        // null is what the code-request callback checks for.
        timeCount.cancel();
        timeCount = null;
    }

    /**
     * Focus decides whether the clear icon may show at all: gaining focus shows it for non-empty
     * text, and losing focus always removes it, so only the focused field carries the icon.
     */
    @Override
    public void onFocusChange(View v, boolean isFoused) {
        switch (v.getId()) {
            case R.id.et_phone:
                if (isFoused) {
                    showOrHideCleanIco(etPhone);
                } else {
                    etPhone.setCompoundDrawables(null, null, null, null);
                }
                break;
            case R.id.et_verify:
                if (isFoused) {
                    showOrHideCleanIco(etVerify);
                } else {
                    etVerify.setCompoundDrawables(null, null, null, null);
                }
                break;
        }
    }

    /**
     * Sets the drawable's bounds to its minimum size before attaching it, because
     * setCompoundDrawables uses the bounds as given. touchDelete reads this same drawable's
     * intrinsic width for its hit test.
     */
    private void showOrHideCleanIco(EditText editText) {
        if (TextUtils.isEmpty(editText.getText().toString())) {
            editText.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable imgInable = getResources().getDrawable(R.drawable.clear2);
            imgInable.setBounds(0, 0, imgInable.getMinimumWidth(), imgInable.getMinimumHeight());
            editText.setCompoundDrawables(null, null, imgInable, null);
        }
    }

}
