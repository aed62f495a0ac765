/*
 * Runs the first step of personal registration: the user enters a phone number under an area
 * prefix, requests a one-time code, then submits it for validation. A tap on the code label calls
 * getOtp, which sends area plus phone to the presenter. onGetSmsCodeFinish stores the response's
 * registStatus, code, status code and body in fields and sets isGetOtp, and those fields later
 * decide where validateOtp's success callback navigates. Next proceeds only once isGetOtp is true.
 * Text watchers, focus and touch listeners keep the clear icons, the code label and the Next
 * button in step with the two fields, and the countdown is shared by otpTextViewStatus, the code
 * callback and onDestroy.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Activity;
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
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.listener.SmsCodeValidateListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.TimeCount;
import com.garnonia.mo.client.module.mologin.view.PhoneEditText;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.paimkit.module.login.bean.ImageValidateCodeBean;

/**
 * 个人用户注册第一步---输入手机号和验证码
 */
@Instrumented
public class PersonalRegisterActivity extends ImBaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        View.OnTouchListener,GetOtpSmsCodeListener{

    /**
     * Area prefix shown to the user; its trimmed text is prepended to the phone number in both
     * requests, and onActivityResult rewrites it as "+" plus the chosen area.
     */
    private TextView tvAreaNum;
    private PhoneEditText etPhone;
    private EditText etVerify;
    private Button mBtnNext;
    private TextView tvGetOTP;
    private Dialog mLoadingDialog;
    private String phoneNum;
    private TimeCount timeCount;
    /**
     * Becomes true only in a successful onGetSmsCodeFinish; nothing in this class sets it back to
     * false.
     */
    private boolean isGetOtp = false;
    /**
     * Response body of the last successful code request; its imgUrl and nickname feed
     * RegisteredActivity when registStatus is "1".
     */
    private ImageValidateCodeBean imageValidateCodeBean;
    private String smsType = "2";
    /**
     * Copied from the last successful code response: "0" sends validation success to password
     * setup, "1" to RegisteredActivity, and any other value opens no screen.
     */
    private String registStatus;
    private String smsValidCode;
    /**
     * Status code of the last successful code request as a string (statusCode 0 becomes "0"),
     * handed to PersonalSetPswActivity as its validate code.
     */
    private String mResultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(
                getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_register);
        // initView must run first, because initEvent and initData use the views it looks up.
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(
                getClass().getName());
    }



    private void initView() {
        setTitle("");
        // 8 is the value of View.GONE, so the divider under the title is hidden.
        setTitleBottomDividerVisibility(8);
        etPhone = (PhoneEditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        tvAreaNum = (TextView) findViewById(R.id.tv_area_num);
        tvGetOTP = (TextView) findViewById(R.id.tv_get_otp);
        mBtnNext = (Button) findViewById(R.id.btn_next);
    }

    /**
     * 设置状态栏
     */
    @Override
    public void setStatusBar() {
        //设置activity背景为透明
        getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundResource(0);
        //设置状态栏高度占位
        CommStatusBarUtil.setPaddingToStatusBar(this, null);
    }

    private void initEvent() {
        findViewById(R.id.btn_next).setOnClickListener(this);
        findViewById(R.id.rl_more_area).setOnClickListener(this);
        findViewById(R.id.tv_get_otp).setOnClickListener(this);
        etPhone.setOnTouchListener(this);
        etVerify.setOnTouchListener(this);
        etPhone.setOnFocusChangeListener(this);
        etVerify.setOnFocusChangeListener(this);
        // Each phone edit updates the clear icon, then re-evaluates the code label and the Next
        // button once the change is applied; both helpers read the fields directly rather than the
        // passed text.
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
                // Editing the phone cancels any running countdown and restores the label, so a
                // changed number can request a code straight away.
                otpTextViewStatus();
                setButtonBackground(s);
            }
        });

        // The code field recalculates Next both before and after each change; because
        // setButtonBackground reads the current field contents, only the after call reflects the
        // edit.
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setButtonBackground(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideCleanIco(etVerify);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonBackground(s);
            }
        });
        // Next starts unclickable until both fields are non-empty.
        mBtnNext.setClickable(false);
        // Built once with 60000, 1000 and the label. otpTextViewStatus calls cancel without a null
        // check, so the timer must exist before any phone edit, which holds because edits only
        // arrive after onCreate.
        timeCount = new TimeCount(60000, 1000, tvGetOTP);
    }

    /**
     * 根据手机号设置获取验证码按钮的状态
     */
    private void otpTextViewStatus() {
        // Both branches cancel the countdown and reset the label text; they differ only in colour
        // and clickability, so an empty phone leaves the label grey and inert.
        if(etPhone.getPhoneText().trim().length() > 0){
            tvGetOTP.setTextColor(Color.parseColor("#015fff"));
            tvGetOTP.setClickable(true);
            timeCount.cancel();
            tvGetOTP.setText(getResources().getString(R.string.get_otp));
        }else {
            tvGetOTP.setTextColor(Color.parseColor("#a9afc5"));
            tvGetOTP.setClickable(false);
            timeCount.cancel();
            tvGetOTP.setText(getResources().getString(R.string.get_otp));
        }
    }


    /**
     * 设置下一步按钮 背景颜色和可点击状态
     *
     * @param s
     */
    private void setButtonBackground(CharSequence s) {
        // Enabled only when both trimmed values are non-empty: a code of "  " with phone "123"
        // keeps Next disabled.
        String mPassWord = etVerify.getText().toString().trim();
        String phoneNum = etPhone.getPhoneText().trim();
        if (mPassWord.length() > 0 && phoneNum.length() > 0) {
            mBtnNext.setBackground(getResources().getDrawable(R.drawable.login_btn_bg));
            mBtnNext.setClickable(true);
        } else {
            mBtnNext.setBackground(getResources().getDrawable(R.drawable.login_btn_disable));
            mBtnNext.setClickable(false);
        }
    }


    private void initData() {
        // The phone field starts without a clear icon; the watcher and focus changes add it back
        // once there is text.
        etPhone.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Opens the screen with no extras; the area label keeps its layout text until onActivityResult
     * replaces it.
     */
    public static void start(Context context) {
        Intent loginIntent = new Intent(context, PersonalRegisterActivity.class);
        context.startActivity(loginIntent);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.rl_more_area:
                // 选择区号
                CountryAndAreaActivity.start(this);
                break;
            case R.id.tv_get_otp:
                getOtp();
                break;
            case R.id.btn_next:
                // Next can be clickable with both fields filled, yet without a successful code
                // request it only shows a toast.
                if (isGetOtp) {
                    nextStep();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.please_get_otp), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击获取验证码Otp
     */
    private void getOtp() {
        // The phone is trimmed first, so only inner spaces reach the space check; the trimmed
        // value is kept in phoneNum for RegisteredActivity later.
        phoneNum = etPhone.getPhoneText().trim();
        String areaNum = tvAreaNum.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
        } else if (phoneNum.contains(" ")) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_contains_space), Toast.LENGTH_SHORT).show();
        } else {
            mLoadingDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.get_otp_dialog));
            // The user cannot cancel this dialog; onGetSmsCodeFinish dismisses it.
            mLoadingDialog.setCancelable(false);
            DialogFactory.showDialog(mLoadingDialog);
            // Area label and phone are joined with no separator: "+1" and "5550100" send
            // "+15550100". Type 2 matches the "2" sent in validateOtp.
            LoginPresenter.getInstance().getOtpValidateCode(areaNum + phoneNum, 2, this);
        }
    }

    /**
     * 点击下一步
     */
    private void nextStep() {
        // Not trimmed here, but contains(" ") below rejects leading and trailing spaces too, so a
        // value that passes has no spaces at all.
        final String phone = etPhone.getPhoneText();

        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();

        } else if (phone.contains(" ")) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_contains_space), Toast.LENGTH_SHORT).show();

        } else {
            validateOtp(phone);
            // The keyboard is hidden whether validateOtp sent a request or only showed the
            // empty-code toast.
            hideSoftKeyBoard();
        }
    }


    /**
     * 验证验证码
     *
     * @param phone
     */
    private void validateOtp(final String phone) {
        String otp = etVerify.getText().toString().trim();
        if (TextUtils.isEmpty(otp)) {
            Toast.makeText(this, getResources().getString(R.string.otp_could_not_empty), Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(phone)){
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
        }else {
            final String areaNum = tvAreaNum.getText().toString().trim();
            // A local dialog, separate from mLoadingDialog, so the callback dismisses exactly the
            // dialog it showed.
            final Dialog loadingDialog = DialogFactory.getLoadingDialog(this,
                    getResources().getString(R.string.validating));
            loadingDialog.setCancelable(false);
            DialogFactory.showDialog(loadingDialog);
            // Sends the same area-plus-phone string as getOtp with the typed code; routing on
            // success uses registStatus from the last code response, not from this call.
            LoginPresenter.getInstance().otpValidateCode(areaNum + phone, otp, Integer.toString(2),
                    new SmsCodeValidateListener() {
                        @Override
                        public void onSmsCodeValidateFinish(boolean isSuccess, int resultCode) {
                            DialogFactory.dismissLoadingDialog(loadingDialog);
                            if(isSuccess){
                                // Status "0" continues to password setup with mResultCode, the
                                // phone checked in nextStep and the area captured before the
                                // request.
                                if("0".equals(registStatus)){
                                    PersonalSetPswActivity.start(PersonalRegisterActivity.this, mResultCode, phone, areaNum);
                                }else if("1".equals(registStatus)){
                                    // Status "1" re-reads the area label and uses phoneNum from
                                    // getOtp; with a null response body no screen opens.
                                    String areaNum = tvAreaNum.getText().toString().trim();
                                    if(imageValidateCodeBean != null){
                                        RegisteredActivity.start(PersonalRegisterActivity.this, areaNum, phoneNum, smsValidCode, imageValidateCodeBean.imgUrl, imageValidateCodeBean.nickname);
                                    }
                                }
                            }else{
                                // On failure, resultCode is mapped to a message.
                                errorMessageShow(resultCode);
                            }
                        }
                    });
        }

    }


    /**
     * 焦点改变
     *
     * @param v        　view
     * @param hasFocus 　是否有焦点
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused field shows its clear icon if it has text and turns its divider blue; a
        // blurred one drops the icon and goes grey, so only the focused field offers clearing.
        switch (v.getId()) {
            case R.id.et_phone:
                if (hasFocus) {
                    showOrHideCleanIco(etPhone);
                    findViewById(R.id.divider_phone).setBackgroundColor(getResources().getColor(R.color.login_blue));
                } else {
                    etPhone.setCompoundDrawables(null, null, null, null);
                    findViewById(R.id.divider_phone).setBackgroundColor(getResources().getColor(R.color.color_D4D7E2));
                }
                break;
            case R.id.et_verify:
                if(hasFocus){
                    showOrHideCleanIco(etVerify);
                    findViewById(R.id.divider_pwd).setBackgroundColor(getResources().getColor(R.color.login_blue));
                }else{
                    etVerify.setCompoundDrawables(null, null, null, null);
                    findViewById(R.id.divider_pwd).setBackgroundColor(getResources().getColor(R.color.color_D4D7E2));
                }
                break;
            default:
                break;
        }
    }


    /**
     * 点击触摸
     *
     * @param v
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // touchDelete always returns false, so the touch still reaches the EditText for focus and
        // cursor placement; other views also get false.
        boolean isTouch = true;
        switch (v.getId()) {
            case R.id.et_phone:
                isTouch = touchDelete(etPhone, event);
                break;

            case R.id.et_verify:
                // Shows the code field's clear icon when it has text, so the hit test below can
                // find it on the same touch.
                onTouchEtContent(etVerify);
                isTouch = touchDelete(etVerify, event);
                break;
            default:
                isTouch = false;
                break;
        }
        return isTouch;

    }

    /**
     * 输入框内容不为空时显示删除图标
     *
     * @param mEtPhone
     */
    private void onTouchEtContent(EditText mEtPhone) {
        if (!TextUtils.isEmpty(mEtPhone.getText().toString())) {
            showOrHideCleanIco(mEtPhone);
        }
    }


    /**
     * 监听点击发送短信回调
     * @param isSuccess
     * @param statusCode
     * @param loginForOtpCodeBean
     */
    @Override
    public void onGetSmsCodeFinish(boolean isSuccess, int statusCode, LoginForOtpCodeBean loginForOtpCodeBean) {
        // Dismisses the getOtp dialog first, so it closes whatever the outcome.
        DialogFactory.dismissLoadingDialog(mLoadingDialog);
        String networkType = NetworkTool.getNetworkType(this);
        // With an empty network type only the network toast shows and the response is dropped, so
        // isGetOtp and the stored fields keep their earlier values.
        if (networkType.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            if(isSuccess){
                // Each successful request overwrites these fields, and validateOtp's routing reads
                // them later.
                mResultCode = statusCode + "";
                registStatus = loginForOtpCodeBean.body.registStatus;
                smsValidCode = loginForOtpCodeBean.body.smsValidCode;
                imageValidateCodeBean = loginForOtpCodeBean.body;
                isGetOtp = true;
                if (timeCount != null) {
                    // Filling etVerify below fires only the code field's watcher, so
                    // otpTextViewStatus does not cancel the countdown started here.
                    timeCount.start();
                }
                if("1".equals(registStatus)){
                    // Fills the code field with the code from the response.
                    etVerify.setText(smsValidCode);
                }else if("0".equals(registStatus)) {
                    Toast.makeText(this, getResources().getString(R.string.get_otp_success), Toast.LENGTH_SHORT).show();
                    etVerify.setText(smsValidCode);
                }else{
                    // Any other registStatus still leaves isGetOtp true and the countdown running;
                    // unmapped status codes end in the unknown-error toast.
                    errorMessageShow(statusCode);
                }
                etVerify.setSelection(etVerify.getText().length());//设置光标位置
                // setText above made onTextChanged show the icon; this check removes it again when
                // the field lacks focus.
                if (etVerify.hasFocus()) {
                    showOrHideCleanIco(etVerify);
                } else {
                    etVerify.setCompoundDrawables(null, null, null, null);
                }
            }else{
                errorMessageShow(statusCode);
            }

        }
    }

    /**
     * Maps server codes to messages. 605 and 689 both open the already-registered dialog instead
     * of a toast, 1111 chooses between a server-data and a network message by checking
     * connectivity at display time, and any unlisted code shows the unknown-error toast.
     */
    private void errorMessageShow(int statusCode) {
        switch (statusCode) {
            case 623:
                //验证码已经失效，请重新获取
                Toast.makeText(this, getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
                break;
            case 622:
                // 验证码错误，请输入正确的验证码
                Toast.makeText(this, getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
                break;
            case 608:
                //手机号码错误或不符合该区号
                Toast.makeText(this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                break;
            case 601:
                //操作失败
                Toast.makeText(this, getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
                break;
            case 605:
                //用户已注册
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 689:
                //用户已注册
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 617:
                //密码错误
                Toast.makeText(this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 805:
                //获取短信验证码太频繁！请稍后再试
                Toast.makeText(this, getResources().getString(R.string.get_otp_is_frequent_try_later), Toast.LENGTH_SHORT).show();
                break;
            case 1111:
                if (CommNetworkUtil.isNetworkAvailable(this)) {
                    //服务器返回错误
                    Toast.makeText(this, getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT).show();
                } else {
                    //网络不可用
                    Toast.makeText(this, getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                //未知错误,请联系客服
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * 选择区号返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only request 8 with RESULT_OK changes the prefix; the returned extra gets a "+", so
            // "44" becomes "+44" in the label and in later request strings.
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    String areaNum = data.getStringExtra("areaNum");
                    tvAreaNum.setText("+" + areaNum);
                }
                break;
            default:
        }
    }


    /**
     * 根据输入内容显示或隐藏删除图标
     *
     * @param editText
     */
    private void showOrHideCleanIco(EditText editText) {
        // Bounds come from the drawable's minimum size, because setCompoundDrawables does not size
        // the drawable itself.
        if (TextUtils.isEmpty(editText.getText().toString())) {
            editText.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.clear2);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            editText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 检查是否点击了删除按钮
     *
     * @param editText
     * @param event
     * @return
     */
    private boolean touchDelete(EditText editText, MotionEvent event) {
        // The hit zone lies right of width minus right padding minus icon width: with width 600,
        // padding 20 and icon 40, a press beyond x 540 clears the text. Clearing fires the field's
        // watcher, which hides the icon and, for the phone, greys the code label.
        Drawable drawable = editText.getCompoundDrawables()[2];
        //getCompoundDrawables();返回四个, 0为左边drawable, 1为上边, 2为右边, 3为下边。
        //如果没有就会返回null。
        if (drawable != null && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > editText.getWidth()
                - editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
            editText.setText("");
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field makes the null check in onGetSmsCodeFinish skip start if a response
        // arrives after destruction.
        timeCount.cancel();
        timeCount = null;
    }
}
