/*
 * Runs the phone-number and one-time-code login screen: the user enters a number, requests a code,
 * then signs in with it. Text watchers on both fields toggle the clear icon, reset the get-code
 * label and switch the login button between its active and disabled look, and the touch handler
 * catches taps on that icon. getOtp and otpLogin both validate the number, show a non-cancellable
 * loading dialog and call LoginPresenter. Their callbacks either carry on (start the countdown,
 * open MainActivity) or pass the result code to errorMessageShow. The shared fields mResultCode
 * and timeCount link the code request, the countdown and the login, and login is refused until a
 * code request has returned.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.lansalix.pingan.mdm.util.SharedPrefsUtils;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.listener.RegisterOrLoginResultListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.TimeCount;
import com.garnonia.mo.client.module.mologin.view.PhoneEditText;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;

/**
 * OTP 登录方式
 */
@Instrumented
public class OTPActivity extends ImBaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    private Button btnLogin;
    private PhoneEditText etPhone;
    private EditText etVerify;
    private TextView tvGetOTP, tvAreaNum;
    /**
     * Set from every code-request callback, success or not, as the result code in text; otpLogin
     * refuses to log in while it is still empty, that is, before any code request has returned.
     */
    private String mResultCode;
    /**
     * Countdown bound to tvGetOTP; created in initEvent, started after a successful code request,
     * cancelled on any phone edit and on destroy, then set to null.
     */
    private TimeCount timeCount;
    private boolean isGetOtp = false;

    /**
     * 启动登录方式
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OTPActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // Order matters: views must be found before listeners attach, and initEvent must create
        // timeCount before initData, because the setText in initData fires the phone watcher,
        // which calls timeCount.cancel().
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        // Put the cursor at the end of both fields, so prefilled or restored text is added to
        // rather than typed in front of.
        etPhone.setSelection(etPhone.getPhoneText().length());
		etVerify.setSelection(etVerify.getText().length());
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    /**
     * 初始化View
     */
    private void initView() {
        setContentView(R.layout.activity_otp_login);
        setTitle("");
        setTitleBottomDividerVisibility(View.GONE);
        btnLogin = (Button) findViewById(R.id.btn_login);
        etPhone = (PhoneEditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        tvGetOTP = (TextView) findViewById(R.id.tv_get_otp);
        tvAreaNum = (TextView) findViewById(R.id.tv_area_num);
    }

    /**
     * 事件添加
     */
    private void initEvent() {
        btnLogin.setOnClickListener(this);
        findViewById(R.id.rl_more_area).setOnClickListener(this);
        findViewById(R.id.tv_get_otp).setOnClickListener(this);
        findViewById(R.id.tv_get_no_otp).setOnClickListener(this);
        // Touch listeners let a tap on the right-hand clear icon empty the field; focus listeners
        // restyle the divider under each field.
        etPhone.setOnTouchListener(this);
        etVerify.setOnTouchListener(this);
        etPhone.setOnFocusChangeListener(this);
        etVerify.setOnFocusChangeListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field has text; bounds are set by hand
                // because setCompoundDrawables draws with the drawable's own bounds, not its
                // intrinsic size.
                if (TextUtils.isEmpty(s.toString())) {
                    etPhone.setCompoundDrawables(null, null, null, null);
                } else {
                    Drawable drawableRight = getResources().getDrawable(R.drawable.clear2);
                    drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                    etPhone.setCompoundDrawables(null, null, drawableRight, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to the number resets the get-code label and cancels a running
                // countdown, so a new number can request a fresh code at once.
                otpTextViewStatus();
                setButtonBackground(s);
            }
        });
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setButtonBackground(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    etVerify.setCompoundDrawables(null, null, null, null);
                } else {
                    Drawable drawableRight = getResources().getDrawable(R.drawable.clear2);
                    drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
                    etVerify.setCompoundDrawables(null, null, drawableRight, null);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonBackground(s);
            }
        });
        // Both start unclickable; the watchers enable them once the needed fields have text.
        tvGetOTP.setClickable(false);
        btnLogin.setClickable(false);
        //初始化倒计时类
        timeCount = new TimeCount(60000, 1000, tvGetOTP);
    }

    /**
     * 检查获取otp按钮
     */
    private void otpTextViewStatus() {
        // A non-blank number makes the label blue and clickable, a blank one grey and unclickable;
        // both branches cancel the countdown and restore the default label text.
        if (etPhone.getPhoneText().trim().length() > 0) {
            tvGetOTP.setTextColor(Color.parseColor("#015fff"));
            tvGetOTP.setClickable(true);
            timeCount.cancel();
            tvGetOTP.setText(getResources().getString(R.string.get_otp));
        } else {
            tvGetOTP.setTextColor(Color.parseColor("#a9afc5"));
            tvGetOTP.setClickable(false);
            timeCount.cancel();
            tvGetOTP.setText(getResources().getString(R.string.get_otp));
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Prefill the number last saved by otpLogin; setText fires the watchers, which add the
        // clear icon, so the icons are removed right after until the field gains focus.
        String userName = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user", "");
        if (!TextUtils.isEmpty(userName)) {
            etPhone.setText(userName);
        }
        etPhone.setCompoundDrawables(null, null, null, null);
    }

    /**
     * 设置按钮背景样式
     */
    private void setButtonBackground(CharSequence s) {
        // Reads both fields directly instead of the passed text, so the outcome is the same
        // whichever watcher calls it: active only when both trimmed fields are non-empty, e.g.
        // number "5550100" with an empty code keeps the button disabled.
        String password = etVerify.getText().toString().trim();
        String phoneNum = etPhone.getPhoneText().trim();
        if (password.length() > 0 && phoneNum.length() > 0) {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.login_btn_bg));
            btnLogin.setClickable(true);
        } else {
            btnLogin.setBackground(getResources().getDrawable(R.drawable.login_btn_disable));
            btnLogin.setClickable(false);
        }
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.rl_more_area:
                // 打开地区列表界面
                CountryAndAreaActivity.start(this);
                break;
            case R.id.tv_get_otp:
                getOtp();
                break;
            case R.id.btn_login:
                // Only an empty code field is caught here; the remaining checks, including the
                // six-character rule, run in otpLogin.
                if (!TextUtils.isEmpty(etVerify.getText().toString()))
                    otpLogin();
                else
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.please_get_otp), Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_get_no_otp:
                // 打开联系管理员界面
                ContactAdministerActivity.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 8 is handled; a RESULT_OK reply carries the chosen prefix in the
        // areaNum extra, shown with a leading plus, e.g. "44" becomes "+44".
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                    String areaNum = data.getStringExtra("areaNum");
                    tvAreaNum.setText("+" + areaNum);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取OTP
     */
    private void getOtp() {
        // Checks the number is not blank, then that it has no inner space (trim only strips the
        // ends); each failure ends with a toast and no request.
        String userName = etPhone.getPhoneText().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(OTPActivity.this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (userName.contains(" ")) {
            Toast.makeText(OTPActivity.this, getResources().getString(R.string.phone_num_could_not_contains_space), Toast.LENGTH_SHORT).show();
            return;
        }
        // The prefix label text is prepended as shown, e.g. "+44" and "7000000" are sent as
        // "+447000000".
        final String areaNum = tvAreaNum.getText().toString().trim();
        String message = getResources().getString(R.string.get_otp_dialog);
        final Dialog loadingDialog = DialogFactory.getLoadingDialog(OTPActivity.this, message);
        // Non-cancellable so no second request can start while one is in flight; the callback
        // dismisses it before any branching, so it closes on every outcome.
        loadingDialog.setCancelable(false);
        DialogFactory.showDialog(loadingDialog);
        LoginPresenter.getInstance().getOtpValidateCode(areaNum + userName, 1, new GetOtpSmsCodeListener() {
            @Override
            public void onGetSmsCodeFinish(boolean isSuccess, int resultCode, LoginForOtpCodeBean loginForOtpCodeBean) {
                mResultCode = resultCode + "";
                // True when the reported network type is an empty string; then the result is
                // dropped with a network-error toast and the countdown does not start.
                boolean netWorkStatus = NetworkTool.getNetworkType(OTPActivity.this).equals("");
                PALog.e("otp", "isSuccess = " + isSuccess + "\n  resultCode = " + resultCode + "\n netWorkStatus = " + netWorkStatus);
                DialogFactory.dismissLoadingDialog(loadingDialog);
                if (netWorkStatus) {
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isSuccess) {
                    // On success the code field is filled with resultCode as text, the countdown
                    // starts, the cursor moves to the end and the clear icon is removed.
                    etVerify.setText(resultCode + "");
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.get_otp_success), Toast.LENGTH_SHORT).show();
                    isGetOtp = true;
                    if (timeCount != null) {
                        timeCount.start();
                    }
                    etVerify.setSelection(etVerify.getText().length());
                    etVerify.setCompoundDrawables(null, null, null, null);
                } else {
                    // Failures go through the same code-to-message mapping used by login.
                    errorMessageShow(resultCode);
                }
            }
        });
    }

    /**
     * 登录
     */
    public void otpLogin() {
        String userName = etPhone.getPhoneText().trim();
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(OTPActivity.this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (userName.contains(" ")) {
            Toast.makeText(OTPActivity.this, getResources().getString(R.string.phone_num_could_not_contains_space), Toast.LENGTH_SHORT).show();
            return;
        }
        String password = etVerify.getText().toString().trim();
        // Checks run in order: blank number, number with a space, no code request returned yet,
        // empty code; each stops with its own toast.
        if (TextUtil.isEmpty(mResultCode)) {
            Toast.makeText(OTPActivity.this, getResources().getString(R.string.please_get_otp), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtil.isEmpty(password)) {
            Toast.makeText(OTPActivity.this, getResources().getString(R.string.otp_could_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        final String areaNum = tvAreaNum.getText().toString().trim();

        // Number and prefix are saved before the length check and the network call, so initData
        // prefills them next time even if this attempt fails.
        SharedPreferencesUtil.setValue(this, "current_login_user", "current_login_user", userName);
        SharedPreferencesUtil.setValue(this, "current_login_user", "current_login_user_area", areaNum);
        SharedPrefsUtils.setValue("userPhoneNum", userName, this);
        // Only a code of exactly six characters is sent, e.g. "12345" shows otp_error while
        // "123456" starts the login.
        if (!TextUtil.isEmpty(password) && password.length() == 6) {
            final Dialog loadingDialog = DialogFactory.getLoadingDialog(OTPActivity.this, getResources().getString(R.string.logging));
            loadingDialog.setCancelable(false);
            DialogFactory.showDialog(loadingDialog);
            LoginPresenter.getInstance().login(false, areaNum + userName, password, new RegisterOrLoginResultListener() {
                @Override
                public void onRegisterOrLoginFinish(int resultSource, boolean isSuccess, int resultCode, RegisterOrLoginResultBean bean, final String orignalName) {
                    // Same empty-network-type check as the code request; the dialog is dismissed
                    // first so it never stays on screen.
                    boolean netWorkStatus = NetworkTool.getNetworkType(OTPActivity.this).equals("");
                    DialogFactory.dismissLoadingDialog(loadingDialog);
                    if (netWorkStatus) {
                        Toast.makeText(OTPActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isSuccess) {
                        Intent it = new Intent(OTPActivity.this, MainActivity.class);
                        // A new, cleared task, so this screen and the login screen under it go.
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        OTPActivity.this.startActivity(it);
                    } else {
                        errorMessageShow(resultCode);
                    }
                }
            });
        } else {
            Toast.makeText(OTPActivity.this, getResources().getString(R.string.otp_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 错误提示框
     */
    private void errorMessageShow(int errorCode) {
        // Maps a result code to feedback; 605 and 689 both open the register prompt from
        // LoginActivity, and any code not listed falls through to unknown_error.
        switch (errorCode) {
            case 605:
                LoginActivity.showRegisterAlertDialog(OTPActivity.this);
                break;
            case 617:
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 622:
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
                break;
            case 624:
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.otp_input_error_too_much), Toast.LENGTH_SHORT).show();
                break;
            case 623:
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
                break;
            case 688:
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.login_is_frequent_try_later), Toast.LENGTH_SHORT).show();
                break;
            case 689:
                LoginActivity.showRegisterAlertDialog(OTPActivity.this);
                break;
            case 608:
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                break;
            case 805:
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.get_otp_is_frequent_try_later), Toast.LENGTH_SHORT).show();
                break;
            // 自定义
            case 1111:
                // This code gets one of two messages, chosen by whether CommNetworkUtil reports an
                // available network.
                if (CommNetworkUtil.isNetworkAvailable(OTPActivity.this)) {
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            case 11111:
                // The code itself is appended to the login_fail text, so the toast ends in 11111.
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.login_fail) + errorCode, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(OTPActivity.this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Sends touches on either field to touchDelete; other views are not handled and return
        // false.
        switch (view.getId()) {
            case R.id.et_phone:
                return touchDelete(etPhone, motionEvent);
            case R.id.et_verify:
                return touchDelete(etVerify, motionEvent);
            default:
                break;

        }
        return false;
    }

    /**
     * 点击删除输入内容
     */
    private boolean touchDelete(EditText editTextView, MotionEvent motionEvent) {
        // Index 2 is the right-hand drawable; it is set only while the clear icon shows, so taps
        // on a field without the icon do nothing here.
        Drawable drawable = editTextView.getCompoundDrawables()[2];
        if (drawable != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // A press hits the icon when it lands in a strip as wide as the icon, just inside the
            // right padding, e.g. width 600, padding 20, icon 40 clears for x above 540.
            if (motionEvent.getX() > editTextView.getWidth()
                    - editTextView.getPaddingRight()
                    - drawable.getIntrinsicWidth()) {
                editTextView.setText("");
            }
        }
        // Returns false so the EditText still receives the touch and handles focus and cursor as
        // usual.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled, then set to null; the getOtp success callback checks for null before starting
        // it.
        timeCount.cancel();
        timeCount = null;
    }

    /**
     * 底部线条样式
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        // Gaining focus shows the clear icon only if the field has text and turns the divider
        // blue; losing focus always hides the icon and turns the divider grey.
        switch (view.getId()) {
            case R.id.et_phone:
                if (b) {
                    showOrHideCleanIco(etPhone);
                    findViewById(R.id.divider_phone).setBackgroundColor(getResources().getColor(R.color.login_blue));
                } else {
                    etPhone.setCompoundDrawables(null, null, null, null);
                    findViewById(R.id.divider_phone).setBackgroundColor(getResources().getColor(R.color.color_D4D7E2));
                }
                break;
            case R.id.et_verify:
                if (b) {
                    showOrHideCleanIco(etVerify);
                    findViewById(R.id.divider_pwd).setBackgroundColor(getResources().getColor(R.color.login_blue));
                } else {
                    etVerify.setCompoundDrawables(null, null, null, null);
                    findViewById(R.id.divider_pwd).setBackgroundColor(getResources().getColor(R.color.color_D4D7E2));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 输入框清除按钮
     */
    private void showOrHideCleanIco(EditText editText) {
        // Same rule as the text watchers: an icon with explicit bounds when there is text, none
        // when the field is empty.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            editText.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.clear2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            editText.setCompoundDrawables(null, null, drawable, null);
        }
    }
}
