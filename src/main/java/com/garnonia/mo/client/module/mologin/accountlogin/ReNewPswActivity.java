/*
 * Runs a screen where the user enters a phone number and a one-time code before moving on to set
 * or reset a password. Typing a phone number enables the get-code link. getOtp asks LoginPresenter
 * for a code, sending the area text joined to the phone with type 3. On success it fills the code
 * field, sets isGetOtp and starts the TimeCount countdown. The button is usable only when both
 * fields are non-empty; next() then validates the code and opens ReSetPswActivity. Server result
 * codes are turned into messages in errorMessageShow, and the chosen area code comes back through
 * onActivityResult.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Activity;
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
import com.garnonia.lib.androidtools.tool.DeviceTool;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.listener.SmsCodeValidateListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.TimeCount;
import com.garnonia.mo.client.module.mologin.view.PhoneEditText;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;

/**
 * 忘记密码新界面
 *
 */
@Instrumented
public class ReNewPswActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Intent extra key read by initData and written by start(Activity, int); 1 shows the reset
     * title, 0 the set title, and any other value leaves the layout's header text.
     */
    public static final String IS_SET_PSW = "is_set_psw";

    /**
     * Static copy of isSetPsw, written by every initData call, so it holds the value from the most
     * recently created instance; -1 when the extra was absent.
     */
    public static int SET_PSW_TAG = -1;
    private TextView tvGetOTP;
    private TextView tvHead;
    private Button btnLogin;
    private PhoneEditText etPhone;
    private EditText etVerify;
    private TextView tvAreaNum;
    /**
     * Set from every get-code response, success or failure, as the decimal text of resultCode; it
     * stays null until the first response, and next() stops while it is empty.
     */
    private String mResultCode;
    /**
     * 60-second countdown ticking each second on tvGetOTP; created in initEvent, started on a
     * successful get-code, cancelled on every phone edit and set to null in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Only a successful get-code response sets this to true, and nothing here sets it back, so
     * later phone edits do not block the button.
     */
    private boolean isGetOtp = false;
    private int isSetPsw;

    /**
     * Starts the screen without the IS_SET_PSW extra, so initData reads -1 and changes no header
     * text.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ReNewPswActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // initView must run first because initEvent attaches listeners to the views it finds;
        // initData runs last so the phone it restores goes through the watchers added in
        // initEvent.
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * Left empty, so this screen does nothing for the status bar in this hook.
     */
    @Override
    public void setStatusBar() {
    }

    private void initView() {
        setContentView(R.layout.activity_renew_psw);
        setTitle("");
        btnLogin = (Button) this.findViewById(R.id.btn_login);

        etPhone = (PhoneEditText) this.findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);

        tvGetOTP = (TextView) findViewById(R.id.tv_get_otp);
        tvAreaNum = (TextView) findViewById(R.id.tv_area_num);

        tvHead = (TextView) findViewById(R.id.tv_head);
    }

    private void initEvent() {
        btnLogin.setOnClickListener(this);
        findViewById(R.id.rl_more_area).setOnClickListener(this);
        findViewById(R.id.tv_get_otp).setOnClickListener(this);
        findViewById(R.id.tv_get_no_otp).setOnClickListener(this);

        etPhone.setOnTouchListener(this);
        etVerify.setOnTouchListener(this);

        // The phone field cannot take focus, but taps still reach onTouch, so its clear icon can
        // still empty it.
        etPhone.setFocusable(false);
        etPhone.setOnFocusChangeListener(this);
        etVerify.setOnFocusChangeListener(this);
        //设置手机号码文本改变监听事件
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // On every phone edit, the get-code link and countdown are reset before the button
                // state is recomputed.
                otpTextViewStatus();
                setButtonBackground(editable);
            }
        });
        //设置验证码文本改变监听事件
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The argument is ignored; setButtonBackground reads both fields directly, so
                // calling it before and after the change gives the same final state.
                setButtonBackground(charSequence);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                showOrHideCleanIco(etVerify);
                // Moves the cursor to the end after each change, including when getOtp fills the
                // field in code.
                etVerify.setSelection(etVerify.getText().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonBackground(editable);
            }
        });

        // Both controls start disabled; the phone watcher and setButtonBackground enable them once
        // there is input.
        tvGetOTP.setClickable(false);
        timeCount = new TimeCount(60000, 1000, tvGetOTP);

        btnLogin.setClickable(false);
    }

    /**
     * Both branches cancel the countdown and restore the get-code label; only the colour and
     * clickability differ. For example, deleting the last digit greys the link and stops a running
     * countdown.
     */
    private void otpTextViewStatus() {
        if (etPhone.getPhoneText().trim().length() > 0) {
            tvGetOTP.setTextColor(getResources().getColor(R.color.color_015FFF));
            tvGetOTP.setClickable(true);
            timeCount.cancel();
            tvGetOTP.setText(getResources().getString(R.string.get_otp));
        } else {
            tvGetOTP.setTextColor(getResources().getColor(R.color.color_A9AFC5));
            tvGetOTP.setClickable(false);
            timeCount.cancel();
            tvGetOTP.setText(getResources().getString(R.string.get_otp));
        }
    }

    private void initData() {
        // Restores the last logged-in phone from shared preferences, with an empty string as the
        // default, so nothing is filled in on a first run.
        String currentPhone = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user", "");
        if (!TextUtils.isEmpty(currentPhone)) {
            etPhone.setText(currentPhone);
        }

        isSetPsw = this.getIntent().getIntExtra(IS_SET_PSW, -1);
        SET_PSW_TAG = isSetPsw;
        if (1 == isSetPsw) {
            tvHead.setText(getResources().getString(R.string.reset_psw));
        } else if (0 == isSetPsw) {
            tvHead.setText(getResources().getString(R.string.set_psw));
        }
    }

    public static void start(final Activity activity, int is_set_password) {
        Intent intent = new Intent(activity, ReNewPswActivity.class);
        intent.putExtra(IS_SET_PSW, is_set_password);
        activity.startActivity(intent);
    }

    /**
     * 设置button背景色
     */
    private void setButtonBackground(CharSequence sequence) {
        // The else-if below always holds when the first test fails, so exactly one state is
        // applied: the button is enabled only when both trimmed fields are non-empty.
        String verifyCode = etVerify.getText().toString().trim();
        String phoneNum = etPhone.getPhoneText().trim();
        if (verifyCode.length() > 0 && phoneNum.length() > 0) {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_2D81FF));
            btnLogin.setClickable(true);
        } else if (verifyCode.length() <= 0 || phoneNum.length() <= 0) {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_4D2D81FF));
            btnLogin.setClickable(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Records the click for tracing before it is dispatched.
        CrashTrail.getInstance().onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.rl_more_area:
                CountryAndAreaActivity.start(ReNewPswActivity.this);
                break;
            case R.id.tv_get_otp:
                getOtp();
                break;
            case R.id.btn_login:
                // Even when the button is clickable, it proceeds only after a successful get-code;
                // otherwise a toast shows the get-code label.
                if (isGetOtp) {
                    next();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.get_otp), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.tv_get_no_otp:
                ContactAdministerActivity.start(ReNewPswActivity.this);
                break;
        }
    }

    /**
     * 下一步
     */
    public void next() {
        // Checks the phone format first. The emptiness check then looks at mResultCode from the
        // last get-code response, while the typed field text is what gets sent for validation.
        final String phone = etPhone.getPhoneText().trim();
        //验证手机号码
        if (!DeviceTool.getInstance().checkPhoneValid(phone)) {
            Toast.makeText(ReNewPswActivity.this, getResources().getString(R.string.please_input_correct_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        final String validCode = etVerify.getText().toString().trim();
        if (TextUtil.isEmpty(mResultCode)) {
            Toast.makeText(ReNewPswActivity.this, getResources().getString(R.string.otp_could_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        final String areaNum = tvAreaNum.getText().toString().trim();
        LoginPresenter loginPresenter = LoginPresenter.getInstance();
        final Dialog loadingDialog = DialogFactory.getLoadingDialog(ReNewPswActivity.this, getResources().getString(R.string.validating));
        loadingDialog.setCancelable(false);
        DialogFactory.showDialog(loadingDialog);
        // The account is the area text followed by the phone, e.g. "+1" and "5550100" give
        // "+15550100". Type "3" matches the 3 used in getOtp and passed on to ReSetPswActivity.
        loginPresenter.otpValidateCode(areaNum + phone, validCode, Integer.toString(3), new SmsCodeValidateListener() {
            @Override
            public void onSmsCodeValidateFinish(boolean isSuccess, int resultCode) {
                // The dialog was made non-cancelable, so it is dismissed here whatever the
                // outcome.
                DialogFactory.dismissLoadingDialog(loadingDialog);
                if (isSuccess) {
                    ReSetPswActivity.start(ReNewPswActivity.this, validCode, isSetPsw, areaNum, 3);
                } else {
                    errorMessageShow(resultCode);
                }
            }
        });
    }

    /**
     * activity 回掉
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only request code 8 is handled. On RESULT_OK its areaNum extra is shown with a leading
        // "+", and getOtp and next later prepend that text to the phone.
        switch (requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                    final String areaNum = data.getStringExtra("areaNum");
                    tvAreaNum.setText("+" + areaNum);
                }
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getOtp() {
        final String areaNum = tvAreaNum.getText().toString().trim();
        final String phone = etPhone.getPhoneText().trim();

        // Only emptiness is checked here; the phone format is validated later, in next().
        if (TextUtil.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        LoginPresenter presenter = LoginPresenter.getInstance();
        final Dialog loadingDialog = DialogFactory.getLoadingDialog(ReNewPswActivity.this, getResources().getString(R.string.get_otp_dialog));
        loadingDialog.setCancelable(false);
        DialogFactory.showDialog(loadingDialog);
        presenter.getOtpValidateCode(areaNum + phone, 3, new GetOtpSmsCodeListener() {
            @Override
            public void onGetSmsCodeFinish(boolean isSuccess, int resultCode, LoginForOtpCodeBean bean) {
                // Stored before the success check, so a failed response also makes mResultCode
                // non-empty.
                mResultCode = resultCode + "";
                PALog.e("otp", "isSuccess = " + isSuccess + "\n" + "  resultCode = " + resultCode);
                DialogFactory.dismissLoadingDialog(loadingDialog);
                if (isSuccess) {
                    // Filling the code field fires its watchers, which can enable the button and
                    // move the cursor.
                    etVerify.setText("" + resultCode);
                    Toast.makeText(ReNewPswActivity.this, getResources().getString(R.string.get_otp_success), Toast.LENGTH_SHORT).show();
                    isGetOtp = true;
                    // The null check covers a callback arriving after onDestroy has cleared
                    // timeCount.
                    if (timeCount != null) {
                        timeCount.start();
                    }
                    etVerify.setSelection(etVerify.getText().length());
                    // The clear icon is shown only while the code field has focus, which matches
                    // onFocusChange.
                    if (etVerify.hasFocus()) {
                        showOrHideCleanIco(etVerify);
                    } else {
                        etVerify.setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    errorMessageShow(resultCode);
                }
            }
        });
    }

    /**
     * 错误信息显示
     */
    private void errorMessageShow(int errorCode) {
        // Codes 605 and 689 both open the register dialog. Code 1111 picks its message by network
        // availability, code 11111 appends the number to the failure text, and any other code
        // shows the unknown-error text.
        switch (errorCode) {
            case 605:
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 608:
                Toast.makeText(this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                break;
            case 617:
                Toast.makeText(this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 622:
                Toast.makeText(this, getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
                break;
            case 623:
                Toast.makeText(this, getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
                break;
            case 689:
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 805:
                Toast.makeText(this, getResources().getString(R.string.get_otp_is_frequent_try_later), Toast.LENGTH_SHORT).show();
                break;
            case 1111:
                if (CommNetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(this, getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            case 11111:
                Toast.makeText(this, getResources().getString(R.string.login_fail) + errorCode, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * touch  监听
     *
     * @param view
     * @param motionEvent
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns touchDelete's result, which is always false, so the field still handles the
        // touch normally after any clearing.
        boolean flag = false;
        switch (view.getId()) {

            case R.id.et_phone:
                flag = touchDelete(etPhone, motionEvent);
                break;

            case R.id.et_verify:
                onTouchEtContent(etVerify);
                flag = touchDelete(etVerify, motionEvent);
                break;

        }
        return flag;
    }


    /**
     * 判断 是否有输入内容
     *
     * @param editText
     */
    private void onTouchEtContent(EditText editText) {
        // Shows the clear icon only when the field has text; an empty field keeps whatever
        // drawables it has.
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            showOrHideCleanIco(editText);
        }
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable. A press clears the field when x
     * passes width minus right padding minus icon width: with width 600, padding 20 and icon 40,
     * any x above 540 clears.
     */
    private boolean touchDelete(EditText editText, MotionEvent motionEvent) {
        Drawable drawable = editText.getCompoundDrawables()[2];
        if (drawable != null && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (motionEvent.getX() > editText.getWidth()
                    - editText.getPaddingRight()
                    - drawable.getIntrinsicWidth()) {
                editText.setText("");
            }
        }
        return false;
    }

    /**
     * 界面销毁
     */
    @Override
    protected void onDestroy() {
        // Cancels before nulling so no pending tick touches tvGetOTP after the screen is gone.
        super.onDestroy();
        timeCount.cancel();
        timeCount = null;
    }


    /**
     * textview 获取焦点，回调
     *
     * @param view
     * @param hasFocus
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the code field is handled here; the phone field was made non-focusable in
        // initEvent.
        switch (view.getId()) {
            case R.id.et_verify:
                if (hasFocus) {
                    showOrHideCleanIco(etVerify);
                } else {
                    etVerify.setCompoundDrawables(null, null, null, null);
                }

        }
    }

    /**
     * 显示或者隐藏 清除  图标
     */
    private void showOrHideCleanIco(EditText editText) {
        // setCompoundDrawables uses a drawable's bounds as given, so bounds are set to the icon's
        // minimum size first; without them the icon would not show.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            editText.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable mClearDrawable = getResources().getDrawable(R.drawable.clear2);
            mClearDrawable.setBounds(0, 0, mClearDrawable.getMinimumWidth(), mClearDrawable.getMinimumHeight());
            editText.setCompoundDrawables(null, null, mClearDrawable, null);
        }
    }


}
