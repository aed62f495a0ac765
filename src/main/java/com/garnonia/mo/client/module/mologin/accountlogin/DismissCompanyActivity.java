/*
 * Lets the user disband their company after confirming with an SMS one-time code. onCreate builds
 * the views, wires the listeners, then loads the stored phone number, area code and company id, in
 * that order. getOtp requests a code for the area code plus phone and stores the result code in
 * mResultCode; disbandCompany will not submit without it, and then sends the company id, full
 * number and typed code. A shared TimeCount is started after a successful code request and
 * cancelled in onDestroy. Touch and focus handlers show or hide a clear icon on the right of the
 * code field and wipe a field when that icon is tapped.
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
import com.garnonia.lib.androidtools.tool.DeviceTool;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.enterprise.listener.QuitOrDisbandCompanyListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.TimeCount;
import com.garnonia.mo.client.module.mologin.view.PhoneEditText;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.login.manager.PMLoginManager;

@Instrumented
public class DismissCompanyActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener{

    private Button btnLogin;
    private TextView tvGetOTP;
    private EditText etVerify;
    private PhoneEditText etPhone;
    private TextView tvAreaNum;
    /**
     * Built in initEvent with 60000 ms, 1000 ms and the get-code view, started after each
     * successful code request, and cancelled and nulled in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Null until the first code request returns, then the string form of its resultCode on success
     * and failure alike, so disbandCompany's emptiness check passes after any completed request.
     */
    private String mResultCode;
    /**
     * Stays 0 when no cached login result or body is found, and is then sent as "0".
     */
    private int companyId;


    /**
     * Passes no extras, because the screen reads its phone, area code and company id from stored
     * preferences and login state.
     */
    public static void start(Context context){
        context.startActivity(new Intent(context, DismissCompanyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // initView must run first, because initEvent and initData use the view fields it assigns.
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    /**
     * Overridden with an empty body, so this screen does nothing when asked to set its status bar.
     */
    @Override
    public void setStatusBar() {

    }

    private void initView() {
        setContentView(R.layout.activity_dismiss_company);
        setTitle("");
        btnLogin = (Button) findViewById(R.id.btn_login);
        etPhone = (PhoneEditText) findViewById(R.id.et_phone);
        etVerify = (EditText)findViewById(R.id.et_verify);
        tvGetOTP = (TextView) findViewById(R.id.tv_get_otp);
        tvAreaNum =(TextView) findViewById(R.id.tv_area_num);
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
        // The phone field cannot take focus, so the stored number cannot be typed over, but its
        // touch listener still runs.
        etPhone.setFocusable(false);
        // Keeps the button's clickability and colour in step with the code field;
        // beforeTextChanged sees the old text, so the final state is the one set in
        // afterTextChanged.
        etVerify.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pswLengthMatch();
                setButtonBackground(s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideCleanIco(etVerify);
                // Moves the cursor to the end after every change, including when getOtp fills the
                // field.
                etVerify.setSelection(etVerify.getText().length());
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                pswLengthMatch();
                setButtonBackground(arg0);
            }
        });
        // Sets the starting state: the code field is empty, so the button starts not clickable.
        pswLengthMatch();
        tvGetOTP.setClickable(true);
        tvGetOTP.setTextColor(getResources().getColor(R.color.color_015FFF));
        timeCount = new TimeCount(60000L, 1000L, tvGetOTP);
    }

    private void initData() {
        // The number is only filled in when something is stored; the default is an empty string.
        String phoneNo = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user","");
        if(!TextUtils.isEmpty(phoneNo)){
            etPhone.setText(phoneNo);
        }
        getCompanyId();
        String areaCode = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user_area","");
        if(areaCode!=null){
            tvAreaNum.setText(areaCode);
        }
    }

    private void getCompanyId() {
        // The company id comes from the cached login result, looked up by the current user's name.
        String userId = PMDataManager.getInstance().getUserInformation().getUserName();
        RegisterOrLoginResultBean registerOrLoginResultBean = LoginPresenter.getInstance().getLoginResult(userId);
        if(registerOrLoginResultBean!=null&&registerOrLoginResultBean.body!=null){
            companyId = registerOrLoginResultBean.body.getCompanyId();
        }
    }

    private void pswLengthMatch() {

        // Uses trimmed length, while setButtonBackground uses untrimmed length, so a field holding
        // only "  " leaves the button not clickable but coloured full red.
        if (etVerify.getText().toString().trim().length() > 0) {
            btnLogin.setClickable(true);
        } else {
            btnLogin.setClickable(false);
        }
    }

    private void setButtonBackground(CharSequence charSequence){

        if (etVerify.getText().toString().length() > 0 ) {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_FF3E3E));
        }else{

            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_4DFF3E3E));
        }
    }

    @Override
    public void onClick(View v) {
        // Records the click before dispatching on the view id.
        CrashTrail.getInstance().onClickEventEnter(v,this);
        switch (v.getId()) {
            case R.id.tv_get_otp:
                getOtp();
                break;
            case R.id.btn_login:
                disbandCompany();
                break;
            case R.id.tv_get_no_otp:
                ContactAdministerActivity.start(this);
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in this order: a valid phone, then a completed code request, then the loading
     * dialog is shown, and then the code length is checked.
     */
    private void disbandCompany() {
        final String phoneNum = etPhone.getPhoneText().trim();
        if (!DeviceTool.getInstance().checkPhoneValid(phoneNum)) {
            Toast.makeText(this, getResources().getString(R.string.please_input_correct_phone), Toast.LENGTH_SHORT).show();
            return;
        }

        final String code = etVerify.getText().toString().trim();
        // Tests mResultCode, not the typed code, so this message shows only when no code request
        // has completed yet.
        if (TextUtil.isEmpty(mResultCode)) {
            Toast.makeText(this, getResources().getString(R.string.otp_could_not_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        String otpAreaCode = tvAreaNum.getText().toString().trim();
        final Dialog loadingDialog = DialogFactory.getLoadingDialog(this,getResources().getString(R.string.disband_company_dialog));
        DialogFactory.showDialog(loadingDialog);
        // A code shorter than 6 fails here; for example "12345" has length 5, so the dialog just
        // shown is dismissed and the incorrect-code toast appears.
        if (TextUtil.isEmpty(code) || code.length() < 6) {
            DialogFactory.dismissLoadingDialog(loadingDialog);
            Toast.makeText(DismissCompanyActivity.this, getResources().getString(R.string.otp_incorrect), Toast.LENGTH_SHORT).show();
            return;
        }
        // The number is the area text joined straight to the phone; for example "+1" and "5551234"
        // give "+15551234".
        EnterprisePresenter.getInstance().disbandCompany(Integer.toString(companyId),otpAreaCode+phoneNum, code, new QuitOrDisbandCompanyListener() {
            @Override
            public void onQuitOrDisbandCompanyFinish(boolean isSuccess, int errorCode) {
                // The dialog is dismissed before either outcome is handled. On success the user is
                // logged out and sent to the login screen.
                DialogFactory.dismissLoadingDialog(loadingDialog);
                if(isSuccess){
                    PMLoginManager.getInstance().loginOut();
                    LoginActivity.actionLoginClean(DismissCompanyActivity.this);
                } else {
                    errorMessageShow(errorCode);
                }

            }
        });
    }

    private void getOtp() {
        String phoneNum = etPhone.getPhoneText().trim();
        if (!DeviceTool.getInstance().checkPhoneValid(phoneNum)) {
            Toast.makeText(this, getResources().getString(R.string.please_input_correct_phone), Toast.LENGTH_SHORT).show();
            return;
        }
        String otpAreaCode = tvAreaNum.getText().toString().trim();
        final Dialog loadingDialog = DialogFactory.getLoadingDialog(this,getResources().getString(R.string.get_otp_dialog));
        DialogFactory.showDialog(loadingDialog);
        // Sends the same area-plus-phone string that disbandCompany builds, with 6 as the second
        // argument.
        LoginPresenter.getInstance().getOtpValidateCode(otpAreaCode + phoneNum, 6, new GetOtpSmsCodeListener() {
            @Override
            public void onGetSmsCodeFinish(boolean isSuccess, int resultCode, LoginForOtpCodeBean loginForOtpCodeBean) {
                // Set before anything else on both outcomes, which is what unlocks disbandCompany.
                mResultCode = resultCode + "";
                DialogFactory.dismissLoadingDialog(loadingDialog);
                if (isSuccess) {
                    // Writing the result into the code field fires the text watcher, which makes
                    // the button clickable and red.
                    etVerify.setText(resultCode + "");
                    Toast.makeText(DismissCompanyActivity.this,getResources().getString(R.string.get_otp_success), Toast.LENGTH_SHORT).show();
                    if (timeCount != null) {
                        timeCount.start();
                    }
                    etVerify.setSelection(etVerify.getText().length());
                    // The clear icon is shown only while the field has focus, matching
                    // onFocusChange.
                    if (etVerify.hasFocus()){
                        showOrHideCleanIco(etVerify);
                    }else{
                        etVerify.setCompoundDrawables(null, null, null, null);
                    }
                } else {
                    errorMessageShow(resultCode);
                }

            }
        });
    }

    /**
     * Each listed code maps to its own message resource. Codes 605 and 689 both open the register
     * alert dialog, 1111 picks its message by network availability, and any other code shows the
     * unknown-error toast.
     */
    private void errorMessageShow(int errorCode) {
        switch(errorCode) {
            case 601:
                Toast.makeText(this, getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
                break;
            case 605:
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 608:
                Toast.makeText(DismissCompanyActivity.this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                break;
            case 617:
                Toast.makeText(DismissCompanyActivity.this,getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 622:
                Toast.makeText(DismissCompanyActivity.this, getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
                break;
            case 623:
                Toast.makeText(DismissCompanyActivity.this, getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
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
            default:
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns touchDelete's result, which is always false, so the touch is not consumed and
        // the field still handles it normally.
        boolean result = false;
        switch (v.getId()) {
            case R.id.et_phone:
                result = touchDelete(etPhone,event);
                break;
            case R.id.et_verify:
                // Refreshes the clear icon on the code field before checking whether the touch hit
                // it.
                onTouchEtContent(etVerify);
                result = touchDelete(etVerify,event);
                break;
            default:
                break;
        }
        return result;
    }

    private void onTouchEtContent(EditText editText) {
        String password = editText.getText().toString();
        // Only a non-empty field gets the icon refreshed here; an empty one is left as it is.
        if(!TextUtils.isEmpty(password)){
            showOrHideCleanIco(editText);
        }
    }

    /**
     * 点击清除
     *
     * @param editText
     * @param event
     *            
     */
    private boolean touchDelete(EditText editText,MotionEvent event) {
        // Index 2 of the compound drawables is the right-hand one, where showOrHideCleanIco puts
        // the clear icon.
        Drawable drawable = editText.getCompoundDrawables()[2];
        //如果右侧有图片并且点击的区域是控件内
        if (drawable != null && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > editText.getWidth() -
                editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
            //清除字符
            editText.setText("");
        }
        // Always false, even after clearing, so other touch handling continues.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // For request code 8 with RESULT_OK, the areaNum extra is shown with a "+" in front,
            // for example "44" becomes "+44"; any other result leaves the area text unchanged.
            case 8:
                if(resultCode == RESULT_OK){
                    String areaCode = data.getStringExtra("areaNum");
                    tvAreaNum.setText("+"+areaCode);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // timeCount is never null here, because initEvent always creates it; nulling it makes the
        // null check in the getOtp callback skip the start if that callback arrives later.
        timeCount.cancel();
        timeCount = null;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_verify:
                if(hasFocus){
                    showOrHideCleanIco(etVerify);
                }else {
                    // Losing focus removes the clear icon, so it appears only on the focused code
                    // field.
                    etVerify.setCompoundDrawables(null,null,null,null);
                }
                break;
            default:
                break;
        }
    }

    private void showOrHideCleanIco(EditText editText) {

        if(TextUtils.isEmpty(editText.getText().toString())){
            editText.setCompoundDrawables(null,null,null,null);
        }else {
            Drawable drawable = getResources().getDrawable(R.drawable.clear2);
            // setCompoundDrawables does not size the drawable itself, so bounds are set here from
            // the drawable's minimum width and height; without them the icon would not show.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            editText.setCompoundDrawables(null,null,drawable,null);
        }
    }
}
