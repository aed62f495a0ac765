/*
 * Lets the user confirm the phone number already saved for this login by requesting a one-time
 * code and entering it, then opens VerifyNewPhoneActivity. The saved number and area code come
 * from SharedPreferences, and the phone field cannot take focus. Tapping the get-code label goes
 * through LoginPresenter and returns in onGetSmsCodeFinish, which fills the code field and starts
 * the TimeCount. The login button checks the inputs and sends the code through otpValidateCode,
 * whose answer arrives in onSmsCodeValidateFinish. Both requests share one non-cancelable loading
 * dialog held in loadingDialog, which each callback dismisses, and both send failures to
 * errorMessageShow.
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
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.listener.SmsCodeValidateListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.TimeCount;
import com.garnonia.mo.client.module.mologin.view.PhoneEditText;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;

/**
 * VerifyOldPhoneActivity  验证老号码
 */
@Instrumented
public class VerifyOldPhoneActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, GetOtpSmsCodeListener,  SmsCodeValidateListener {

    private Button btnLogin;
    private PhoneEditText etPhone;
    private EditText etVerify;
    private TextView tvAreaNum;
    /**
     * 记录获取code的时间
     */
    private TimeCount timeCount;
    private TextView tvGetOTP;
    private Dialog loadingDialog = null;

    /**
     * Adds no new-task flag to the intent, so the context passed in should be an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VerifyOldPhoneActivity.class);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace start and end calls wrap the whole setup. The order matters: initView must run
        // first because initEvent attaches listeners to the views it finds, and initData writes
        // into those same views.
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    public void setStatusBar() {
    }

    /**
     * 初始化视图
     */
    private void initView() {
        setContentView(R.layout.activity_verify_old_phone);
        setTitle("");
        btnLogin = (Button) findViewById(R.id.btn_login);
        etPhone = (PhoneEditText) findViewById(R.id.et_phone);
        etVerify = (EditText) findViewById(R.id.et_verify);
        tvGetOTP = (TextView) findViewById(R.id.tv_get_otp);
        tvAreaNum = (TextView) findViewById(R.id.tv_area_num);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        btnLogin.setOnClickListener(this);
        findViewById(R.id.rl_more_area).setOnClickListener(this);
        findViewById(R.id.tv_get_otp).setOnClickListener(this);
        findViewById(R.id.tv_get_no_otp).setOnClickListener(this);
        etPhone.setOnTouchListener(this);
        etVerify.setOnTouchListener(this);
        etPhone.setOnFocusChangeListener(this);
        etVerify.setOnFocusChangeListener(this);
        // The phone field cannot take focus, so the saved number can only be cleared through the
        // clear icon and cannot be typed. onFocusChange has no case for this field.
        etPhone.setFocusable(false);
        // The watcher keeps the button colour and the clear icon in step with the code field.
        // setButtonBackground ignores its argument and reads etVerify itself, so the call in
        // afterTextChanged leaves the colour right for the new text.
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
        tvGetOTP.setClickable(true);
        tvGetOTP.setTextColor(getResources().getColor(R.color.color_015FFF));
        // Built with 60000 ms and 1000 ms and the get-code label. It is started only after a code
        // request succeeds, and onDestroy cancels it.
        timeCount = new TimeCount(60000L, 1000L, tvGetOTP);
        etVerify.requestFocus();
    }
    /**
     * 初始化数据
     */
    private void initData() {
        // The stored phone number is shown only when it is non-empty. The stored area code is read
        // under a second key in the same preferences file.
        String mUserNumStr = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user", "");
        if(!TextUtils.isEmpty(mUserNumStr)){
            etPhone.setText(mUserNumStr);
        }
        //初始化 国家和地区的 区号
        final String areaNum = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user_area", "");
        if(null != areaNum){
            tvAreaNum.setText(areaNum);
        }
    }

    /**
     * The button is the full colour when the code field has at least one character, and the
     * translucent variant when it is empty.
     */
    private void setButtonBackground(CharSequence s){
        if (etVerify.getText().toString().length() > 0) {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_2D81FF));
        } else {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_4D2D81FF));
        }
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, VerifyOldPhoneActivity.this);
        // The area-selector row is registered for clicks but has no case here, so its clicks fall
        // through to default.
        switch (v.getId()) {
            case R.id.tv_get_otp:
                getOtp();
                break;
            case R.id.btn_login:
                completeReplace();
                break;
            case R.id.tv_get_no_otp://点击获取不到验证码
                ContactAdministerActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * 过户
     */
    private void completeReplace (){
        // The checks run in a fixed order: phone, then an empty code, then spaces inside the code.
        // Each failure shows a toast and returns before any dialog is shown.
        String phoneText  = etPhone.getPhoneText();
        if(TextUtils.isEmpty(phoneText)){
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        String s = etVerify.getText().toString().trim();
        if(TextUtil.isEmpty(s)){
            Toast.makeText(this, getResources().getString(R.string.please_get_otp), Toast.LENGTH_SHORT).show();
            return;
        }
        if(s.contains(" ")){// 验证码不能包含空格
            Toast.makeText(this, getResources().getString(R.string.validate_code_could_contains_space), Toast.LENGTH_SHORT).show();
            return;
        }
        String areaNum  =  tvAreaNum.getText().toString().trim();
        if(!TextUtil.isEmpty(s) && s.length()>0){
            showDialog(getResources().getString(R.string.validate_old_phone));
            // Joins the area label text and the phone digits with no separator, so "+1" and
            // "5550100" become "+15550100". The trimmed code and the string "7" are passed with
            // this activity as the listener for onSmsCodeValidateFinish.
            LoginPresenter.getInstance().otpValidateCode(areaNum+phoneText, s, String.valueOf(7), this);
        } else {
            Toast.makeText(this, getResources().getString(R.string.otp_incorrect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取验证码
     */
    private void getOtp() {
        String s  = etPhone.getPhoneText();
        if(TextUtil.isEmpty(s)){
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        String areaNum  =  tvAreaNum.getText().toString().trim();
        showDialog(getResources().getString(R.string.get_otp_dialog));
        // Joins the number the same way as completeReplace, but passes 7 as an int. The answer
        // comes back through onGetSmsCodeFinish.
        LoginPresenter.getInstance().getOtpValidateCode(areaNum + s, 7, this);
    }
    /**
     * Each call replaces the stored dialog reference. setCancelable(false) keeps the user from
     * dismissing it, so it stays up until a callback dismisses it.
     */
    private void showDialog(String message) {
        loadingDialog = DialogFactory.getLoadingDialog(this, message);
        loadingDialog.setCancelable(false);
        DialogFactory.showDialog(loadingDialog);
    }
    /**
     * 根据错误码提示错误信息
     *
     * @param errorCode
     */
    private void errorMessageShow(int errorCode) {
        switch (errorCode) {
            case 601:
                Toast.makeText(this, getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
                break;
            case 605:
                //未注册
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 617: // 密码错误
                Toast.makeText(this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 689:// 用户不存在
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 608: // 手机号错误或区号不匹配
                Toast.makeText(this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                break;
            case 622:
                Toast.makeText(this, getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
                break;
            case 623:
                Toast.makeText(this, getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
                break;
            case 805:
                Toast.makeText(this, getResources().getString(R.string.get_otp_is_frequent_try_later), Toast.LENGTH_SHORT).show();
                break;
            // For 1111 the toast depends on whether the device has a network: a server-data
            // message when it is connected, and a network notice when it is not.
            case 1111:
                if(CommNetworkUtil.isNetworkAvailable(this)){
                    Toast.makeText(this, getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 触摸事情
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every path returns false, because touchDelete always returns false, so the EditText
        // still handles the touch itself for cursor moves and focus.
        boolean rtn = false;
        switch (v.getId()) {
            case R.id.et_verify:
                onTouchEtContent(etVerify);
                rtn = touchDelete(etVerify, event);
                break;
            case R.id.et_phone:
                rtn = touchDelete(etPhone, event);
                break;
        }
        return rtn;
    }

    /**
     * 触摸时输入框不为空则显示输入框的删除按钮
     *
     * @param et
     */
    private void onTouchEtContent(EditText et) {
        // 如果输入框不为空，则显示清空按钮
        if (!TextUtils.isEmpty(et.getText().toString())) {
            showOrHideCleanIco(et);
        }
    }

    /**
     * 点击删除按钮删除输入框内容
     *
     * @param v
     * @param event
     * @return
     */
    private boolean touchDelete(EditText v, MotionEvent event) {
        final Drawable[] drawables = v.getCompoundDrawables();
        // Index 2 of getCompoundDrawables is the right-side drawable, which showOrHideCleanIco
        // sets as the clear icon.
        final Drawable d = drawables[2];
        if (d == null) {
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Clears the text only on ACTION_DOWN when the touch falls inside the icon's width at the
        // right edge. For example, with a width of 600, right padding of 20 and an icon 48 wide,
        // any x above 532 clears the field.
        if (event.getX() > v.getWidth() - v.getPaddingRight() - d.getIntrinsicWidth()) {
            v.setText("");
        }
        return false;
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A result with request code 8 and RESULT_OK reads the "areaNum" extra and shows it
            // with a "+" prefix. Later requests use that text as the area code.
            case 8:
                if (RESULT_OK == resultCode) {
                    String areaNum = data.getStringExtra("areaNum");
                    tvAreaNum.setText("+" + areaNum);
                }
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting timeCount to null after cancel lets onGetSmsCodeFinish skip start() if a request
        // finishes after the screen is destroyed.
        timeCount.cancel();
        timeCount = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_verify:
                if (hasFocus) {
                    showOrHideCleanIco(etVerify);
                } else {
                    // Losing focus always removes the clear icon, so it only shows while the code
                    // field is focused.
                    etVerify.setCompoundDrawables(null, null, null, null);
                }
                break;
        }
    }

    // 显示或隐藏输入框右侧的清空按钮
    private void showOrHideCleanIco(EditText et) {
        if (TextUtils.isEmpty(et.getText().toString())) {
            et.setCompoundDrawables(null, null, null, null);
        } else {
            // setCompoundDrawables does not measure the drawable, so its bounds must be set first
            // or the icon will not be drawn at a usable size.
            Drawable clearIco = getResources().getDrawable(R.drawable.clear2);
            clearIco.setBounds(0, 0, clearIco.getMinimumWidth(), clearIco.getMinimumHeight());
            et.setCompoundDrawables(null, null, clearIco, null);
        }
    }

    /**
     * 校验验证码完成时回调 过户
     *
     * @param result
     * @param errorCode
     */
    @Override
    public void onSmsCodeValidateFinish(boolean result, int errorCode) {
        // An empty network-type string counts as no network. This check comes before result, so
        // with no network the user sees the network toast even when result is true.
        String currentNettype = NetworkTool.getNetworkType(this);
        boolean mIsNoNetWork = currentNettype.equals("");
        DialogFactory.dismissLoadingDialog(loadingDialog);
        if(mIsNoNetWork){
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else if (result) {
            VerifyNewPhoneActivity.start(VerifyOldPhoneActivity.this);
        } else {
            errorMessageShow(errorCode);
        }
    }

    /**
     * 获取验证码完成时回调
     *
     * @param result
     * @param errorCode
     */
    @Override
    public void onGetSmsCodeFinish(boolean result, int errorCode, LoginForOtpCodeBean bean) {
        DialogFactory.dismissLoadingDialog(loadingDialog);
        if (result) {
            // On success the code field is filled with the errorCode value as text. The cursor is
            // then moved to the end of that text.
            etVerify.setText("" + errorCode);
            Toast.makeText(this, getResources().getString(R.string.get_otp_success), Toast.LENGTH_SHORT).show();
            if (timeCount != null) {
                timeCount.start();
            }
            // The clear icon is added only when the field has focus. This matches onFocusChange,
            // because setText alone does not decide whether the icon shows.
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
}
