/*
 * Drives a forgot-password screen: the user enters a phone number, requests a one-time code from
 * the server, then submits that code for validation before the password reset screen opens. Text
 * watchers on the phone and code fields keep the get-code link and the next button enabled only
 * while their inputs are non-empty. Focus and touch listeners show a clear icon at the right edge
 * of each field and empty the field when that icon is tapped. getOtp sets mResultCode and
 * isGetOtp, and otpValidate depends on both, so a code must be requested before the next button
 * does more than show a toast.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Dialog;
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
import com.garnonia.lib.androidtools.tool.DeviceTool;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.listener.SmsCodeValidateListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.TimeCount;
import com.garnonia.mo.client.module.mologin.view.PhoneEditText;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;

@Instrumented
public class ForgetPswActivity  extends ImBaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener {
    private PhoneEditText etPhone;
    private EditText etVerify;
    private TextView tvAreaNum;
    private TextView tvGetOTP;
    private Button mBtnNext;
    /**
     * Sent as the type string to otpValidateCode, while getOtp passes the number 4 directly.
     */
    private String smsType = "4";
    /**
     * Becomes true only inside a successful getOtp callback and is not reset in this class;
     * btn_next checks it before validating.
     */
    private boolean isGetOtp = false;
    /**
     * Started after a successful code request, cancelled whenever the phone text changes, and
     * cancelled and nulled in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Holds the last getOtp result code as a string and is written on every callback, success or
     * failure, so it stays empty only until the first reply arrives.
     */
    private String mResultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace calls bracket the whole setup; initEvent must run after initView because it
        // attaches listeners to the fields that initView looks up.
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw);
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {
        setTitle("");
        setTitleBottomDividerVisibility(View.GONE);
        etPhone = (PhoneEditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        tvGetOTP = (TextView) findViewById(R.id.tv_get_otp);
        tvAreaNum = (TextView) findViewById(R.id.tv_area_num);
        mBtnNext = (Button) findViewById(R.id.btn_next);
    }

    private void initEvent() {
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.rl_more_area).setOnClickListener(this);
        findViewById(R.id.tv_get_otp).setOnClickListener(this);
        etPhone.setOnTouchListener(this);
        etVerify.setOnTouchListener(this);
        etPhone.setOnFocusChangeListener(this);
        etVerify.setOnFocusChangeListener(this);

        // Each phone edit refreshes the clear icon, then recomputes the get-code link state and
        // the next button state.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideCleanIco(etPhone);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because otpTextViewStatus cancels the countdown, editing the phone number
                // restarts the get-code link from its plain label.
                otpTextViewStatus();
                setButtonBackground(s);

            }
        });
        // The before-change call sees the old text, so the after-change call is the one that
        // settles the button state.
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setButtonBackground(charSequence);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideCleanIco(etVerify);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setButtonBackground(editable);
            }
        });

        // setOnClickListener makes a view clickable, so both are switched off again here and the
        // watchers turn them back on once text is present.
        tvGetOTP.setClickable(false);
        mBtnNext.setClickable(false);
        // 60000 ms total in 1000 ms steps gives sixty ticks bound to tvGetOTP.
        timeCount = new TimeCount(60000, 1000, tvGetOTP);
    }

    /**
     * Both branches cancel the countdown and restore the label; they differ only in colour and
     * clickability. Typing "5" makes the link blue and clickable, and deleting back to empty makes
     * it grey and inert.
     */
    private void otpTextViewStatus() {
        if (etPhone.getPhoneText().trim().length() > 0){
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

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        // Puts the cursor at the end of each field whenever the screen returns.
        etPhone.setSelection(etPhone.getPhoneText().length());
        etVerify.setSelection(etVerify.getText().length());
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    /**
     * Reads both fields directly, so the button is enabled only when the trimmed phone and the
     * trimmed code are both non-empty; a code of a single space keeps it disabled.
     */
    private void setButtonBackground(CharSequence s) {
        String verify = etVerify.getText().toString().trim();
        String phone = etPhone.getPhoneText().trim();
        if (verify.length() > 0 && phone.length() > 0){
            mBtnNext.setBackground(getResources().getDrawable(R.drawable.login_btn_bg));
            mBtnNext.setClickable(true);
        }else {
            mBtnNext.setBackground(getResources().getDrawable(R.drawable.login_btn_disable));
            mBtnNext.setClickable(false);
        }
    }

    private void initData() {
        // Sets the static SET_PSW_TAG on ReNewPswActivity to 1 each time this screen is created.
        ReNewPswActivity.SET_PSW_TAG = 1;
    }

    @Override
    public void setStatusBar() {
    }

    public static void start(LoginActivity context) {
        Intent intent = new Intent(context, ForgetPswActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The click is recorded for crash trails before the id dispatch.
        CrashTrail.getInstance().onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.rl_more_area:
                CountryAndAreaActivity.start(ForgetPswActivity.this);
                break;
            case R.id.tv_get_otp:
                getOtp();
                break;
            case R.id.btn_next:
                if (isGetOtp){
                    otpValidate();
                }else {
                    Toast.makeText(ForgetPswActivity.this,getResources().getString(R.string.please_get_otp),Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order: the phone must pass checkPhoneValid, then mResultCode must be set, then
     * a non-cancelable loading dialog appears, and the code must be exactly 6 characters. A code
     * "12345" dismisses the dialog and shows otp_error without any request.
     */
    private void otpValidate() {
        final String phone = etPhone.getPhoneText();
        boolean checkPhone = DeviceTool.getInstance().checkPhoneValid(phone);
        if (!checkPhone) {
            Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.please_input_correct_phone), Toast.LENGTH_SHORT).show();
        } else {
            final String validCode = etVerify.getText().toString().trim();
            final String areaNum = tvAreaNum.getText().toString().trim();
            if (TextUtil.isEmpty(mResultCode)) {
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.otp_could_not_empty), Toast.LENGTH_SHORT).show();
            } else {
                final Dialog loadingDialog = DialogFactory.getLoadingDialog(ForgetPswActivity.this,
                        getResources().getString(R.string.validating));
                loadingDialog.setCancelable(false);
                DialogFactory.showDialog(loadingDialog);

                if (!TextUtil.isEmpty(validCode) && validCode.length() == 6) {
                    // The number is the area text joined directly to the phone, so area "+1" and
                    // phone "5550100" send "+15550100".
                    LoginPresenter.getInstance().otpValidateCode( areaNum + phone,validCode,smsType, new SmsCodeValidateListener() {
                        @Override
                        public void onSmsCodeValidateFinish(boolean isSuccess,int resultCode) {
                            // An empty network type string yields the network error toast whatever
                            // isSuccess says; the dialog is dismissed first on every path.
                            boolean isNetWorkReady = NetworkTool.getNetworkType(ForgetPswActivity.this).equals("");
                            DialogFactory.dismissLoadingDialog(loadingDialog);
                            if(isNetWorkReady){
                                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }else{
                                if (isSuccess){
                                    // The phone is stored as the current user before
                                    // ReSetPswActivity opens with the code, the area text and the
                                    // constants 1 and 4.
                                    saveCurUser(phone);
                                    ReSetPswActivity.start(ForgetPswActivity.this,validCode,1,areaNum,4);
                                } else {
                                    errorMessageShow(resultCode);
                                }
                            }
                        }
                    });

                } else {
                    DialogFactory.dismissLoadingDialog(loadingDialog);
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.otp_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The same string is used as both the preference file name and the key.
     */
    private void saveCurUser(String phone) {
        SharedPreferencesUtil.setValue(ForgetPswActivity.this, "current_login_user", "current_login_user", phone);
    }

    /**
     * The phone is trimmed first, so only inner spaces reach the space check; empty input and
     * inner spaces each get their own toast and send no request.
     */
    private void getOtp(){
        final String phoneNum = etPhone.getPhoneText().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
        } else {
            if (phoneNum.contains(" ")) {
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.phone_num_could_not_contains_space), Toast.LENGTH_SHORT).show();
            } else {
                String areaNum = tvAreaNum.getText().toString().trim();

                final Dialog loadingDialog = DialogFactory.getLoadingDialog(ForgetPswActivity.this,
                        getResources().getString(R.string.get_otp_dialog));
                loadingDialog.setCancelable(false);
                DialogFactory.showDialog(loadingDialog);
                LoginPresenter.getInstance().getOtpValidateCode( areaNum + phoneNum, 4, new GetOtpSmsCodeListener() {
                    @Override
                    public void onGetSmsCodeFinish(boolean isSuccess, int resultCode,LoginForOtpCodeBean bean) {
                        // Set before the network check, so a failed or offline reply still makes
                        // mResultCode non-empty and lets otpValidate proceed.
                        mResultCode = resultCode +"";
                        boolean isNetWorkReady = NetworkTool.getNetworkType(ForgetPswActivity.this).equals("");
                        PALog.e("otp", "isSuccess = " + isSuccess + "\n  resultCode = " + resultCode);
                        if(isNetWorkReady){
                            DialogFactory.dismissLoadingDialog(loadingDialog);
                            Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }else{
                            DialogFactory.dismissLoadingDialog(loadingDialog);
                            if (isSuccess){
                                // On success the result code itself is written into the code
                                // field, which fires the code watcher and may enable the next
                                // button.
                                etVerify.setText(resultCode+"");
                                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.get_otp_success), Toast.LENGTH_SHORT).show();
                                isGetOtp = true;
                                if (timeCount != null) {
                                    timeCount.start();
                                }
                                String registStatus = bean.body.registStatus;
                                etVerify.setSelection(etVerify.getText().length());
                                // Shows the clear icon only while the field has focus, matching
                                // the focus listener's rule.
                                if (etVerify.hasFocus()){
                                    showOrHideCleanIco(etVerify);
                                }else {
                                    etVerify.setCompoundDrawables(null, null, null,  null);
                                }
                                // A registStatus of "0" opens the register prompt after the
                                // success toast and countdown have already run.
                                if ("0".equals(registStatus)){
                                    LoginActivity.showRegisterAlertDialog(ForgetPswActivity.this);
                                }
                            }else{
                                // When the body exists with an empty smsValidCode and a status of
                                // "0" or null, the unregistered toast is shown and the return
                                // skips errorMessageShow.
                                if (bean != null && bean.body != null && TextUtil.isEmpty(bean.body.smsValidCode)){
                                    String status = bean.body.status;
                                    if ("0".equals(status) || status == null){
                                        Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.this_phone_is_unregister_please_register_first), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                errorMessageShow(resultCode);
                            }
                        }
                    }
                });

            }
        }
    }


    /**
     * Maps server result codes to toasts; 605 and 689 open the register prompt instead, 1111
     * checks the network again, and any unlisted code shows unknown_error.
     */
    private void errorMessageShow(int resultCode ){
        switch (resultCode){
            case 608:
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                break;
            case 805:
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.get_otp_is_frequent_try_later), Toast.LENGTH_SHORT).show();
                break;

            case 689:
            case 605:
                LoginActivity.showRegisterAlertDialog(ForgetPswActivity.this);
                break;

            case 622:
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
                break;
            case 601:
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
                break;
            case 623:
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
                break;
            case 617:
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 1111:
                // For 1111 the message depends on whether a network is currently available.
                if (CommNetworkUtil.isNetworkAvailable(ForgetPswActivity.this)) {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(ForgetPswActivity.this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 8 is handled, and only on RESULT_OK; the areaNum extra is shown with a
        // "+" prefix, which then becomes part of every number sent.
        switch(requestCode) {
            case 8:
                if (resultCode == RESULT_OK) {
                    String num = data.getStringExtra("areaNum");
                    tvAreaNum.setText("+"+num);
                }
                break;
        }
    }

    /**
     * Every path returns false, so the field still receives the touch for cursor placement and the
     * keyboard.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.et_phone:
                return touchDelete(etPhone, motionEvent);
            case R.id.et_verify:
                // Tapping the code field refreshes its clear icon when it already has text, before
                // the tap is checked for a delete.
                onTouchEtContent(etVerify);
                return touchDelete(etVerify, motionEvent);
        }
        return false;
    }

    private void onTouchEtContent(EditText et){
        String content=et.getText().toString();
        if(!TextUtils.isEmpty(content)){
            showOrHideCleanIco(et);
        }
    }

    /**
     * Clears the field when a press lands on the right drawable's area inside the right padding.
     * With width 600, right padding 20 and an icon 48 wide, presses with x above 532 clear it, and
     * the clear fires the text watchers.
     */
    private boolean touchDelete(EditText et, MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, where showOrHideCleanIco
        // puts the clear icon.
        Drawable drawable = et.getCompoundDrawables()[2];
        //如果右边没有图片，不再处理
        if (drawable == null) {
            return false;
        }
        //如果不是按下事件，不再处理
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (event.getX() > et.getWidth()
                - et.getPaddingRight()
                - drawable.getIntrinsicWidth()) {
            et.setText("");
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it no longer updates tvGetOTP after the screen is gone.
        super.onDestroy();
        timeCount.cancel();
        timeCount = null;
    }

    /**
     * Gaining focus shows the clear icon if there is text and turns the field's divider blue;
     * losing focus removes the icon and greys the divider. The code field's divider is
     * divider_pwd.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){
            case R.id.et_phone:
                if (b){
                    showOrHideCleanIco((EditText) view);
                    findViewById(R.id.divider_phone).setBackgroundColor(getResources().getColor(R.color.login_blue));
                } else {
                    etPhone.setCompoundDrawables(null, null, null,  null);
                    findViewById(R.id.divider_phone).setBackgroundColor(getResources().getColor(R.color.color_D4D7E2));
                }
                break;
            case R.id.et_verify:
                if (b){
                    showOrHideCleanIco((EditText)view);
                    findViewById(R.id.divider_pwd).setBackgroundColor(getResources().getColor(R.color.login_blue));
                } else {
                    etVerify.setCompoundDrawables(null,null,null,null);
                    findViewById(R.id.divider_pwd).setBackgroundColor(getResources().getColor(R.color.color_D4D7E2));
                }
                break;
        }
    }

    /**
     * Bounds are set by hand because setCompoundDrawables draws a drawable at its bounds, and a
     * fresh drawable would have none; an empty field gets no icon.
     */
    private void showOrHideCleanIco(EditText et){
        if (!TextUtils.isEmpty(et.getText().toString())) {
            Drawable mDrawableRight = getResources().getDrawable(R.drawable.clear2);
            mDrawableRight.setBounds(0, 0, mDrawableRight.getMinimumWidth(),
                    mDrawableRight.getMinimumHeight());
            et.setCompoundDrawables(null, null, mDrawableRight, null);
        }else{
            et.setCompoundDrawables(null, null, null,  null);
        }
    }
}
