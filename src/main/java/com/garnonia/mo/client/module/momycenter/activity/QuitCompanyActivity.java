/*
 * Lets the signed-in user leave their company after confirming with an SMS one-time code. The
 * phone field is filled from the stored login user, the area prefix from preferences, and the
 * company id from the cached login result. Tapping get-code asks the login presenter for a code,
 * shows a loading dialog, and on success fills the code field and starts a 60-second countdown.
 * Tapping the button sends the company id, the prefix plus phone, and the code to the enterprise
 * presenter; on success it logs out and opens the login screen. Both requests turn server error
 * codes into messages through one shared method.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.enterprise.listener.QuitOrDisbandCompanyListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.accountlogin.ContactAdministerActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.mologin.bean.LoginForOtpCodeBean;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.listener.GetOtpSmsCodeListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.TimeCount;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.login.manager.PMLoginManager;

@Instrumented
public class QuitCompanyActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener,View.OnTouchListener {
	
	/**
	 * Stays 0 when no cached login result with a body is found, and the quit request then sends
	 * "0".
	 */
	private int companyId;
	private String customId;
	private Button btnLogin;
	private EditText etPhone, etVerify;
	private TextView tvGetOTP, tvAreaNum;
	/**
	 * Countdown tied to the get-code view: created in initEvent, started after a successful code
	 * request, and cancelled and cleared in onDestroy.
	 */
	private TimeCount timeCount;
	/**
	 * Return code of the latest OTP reply as text. It is empty until the first reply arrives, and
	 * quitCompany refuses to go on while it is empty.
	 */
	private String mResultCode;
	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, QuitCompanyActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_company);
		// Views must be looked up before initEvent attaches listeners and before initData writes
		// into them.
		initView();
		initEvent();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	public boolean isRegistered() {
		return false;
	}
	
	@Override
	public void setStatusBar() {

	}

	private void initView() {
		setTitle("");
		btnLogin = (Button) findViewById(R.id.btn_login);
		etPhone = (EditText) findViewById(R.id.et_phone);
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
		etPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		etPhone.setOnFocusChangeListener(this);
		etVerify.setOnFocusChangeListener(this);
		// Not focusable, so the phone cannot be typed here; its value comes from initData.
		etPhone.setFocusable(false);
		etVerify.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				showOrHideCleanIco(etVerify);
				// Keeps the cursor at the end after every change, including text set from code.
				etVerify.setSelection(etVerify.getText().length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before the edit is applied, so this pass still sees the old text; the
				// afterTextChanged pass brings clickability and colour up to date.
				pswLengthMatch();
				setButtonBackground(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				pswLengthMatch();
				setButtonBackground(s);
			}
		});
		// Called once here so the button starts unclickable while the code field is empty, before
		// any text event fires.
		pswLengthMatch();
		tvGetOTP.setClickable(true);
		tvGetOTP.setTextColor(getResources().getColor(R.color.color_015FFF));
		// 60 000 ms in total with 1 000 ms ticks, bound to the get-code view.
		timeCount = new TimeCount(60 * 1000, 1000, tvGetOTP);
	}

	private void otpTextViewStatus() {
		String phone = etPhone.getText().toString().trim();
		if (DeviceTool.getInstance().checkPhoneValid(phone)) {
			tvGetOTP.setTextColor(getResources().getColor(R.color.color_015FFF));
			tvGetOTP.setClickable(true);
		} else {
			tvGetOTP.setTextColor(getResources().getColor(R.color.color_A9AFC5));
			tvGetOTP.setClickable(false);
		}
	}

	private void initData() {
		// Stored login user id, used as the phone number; the field is left blank when nothing is
		// stored.
		customId = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user", "");
		if (!TextUtils.isEmpty(customId)) {
			etPhone.setText(customId);
		}
		getCompanyId();
		String areaNum = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user_area", "");
		// The stored prefix is shown as stored, whereas onActivityResult adds a leading '+'.
		if (areaNum != null) {
			tvAreaNum.setText(areaNum);
		}

	}
	
	private void getCompanyId(){
		// Looks up the cached login result by the current user's name and takes the company id
		// from its body.
		String userId = PMDataManager.getInstance().getUserInformation().getUserName();
		RegisterOrLoginResultBean loginBean = LoginPresenter.getInstance().getLoginResult(userId);
		if(loginBean != null && loginBean.body != null){
			companyId = loginBean.body.getCompanyId();
		}
	}

	// 验证码输入框字符长度判断
	private void pswLengthMatch() {
		// Uses the trimmed length, so a code of only spaces leaves the button unclickable.
		if (etVerify.getText().toString().trim().length() > 0) {
			btnLogin.setClickable(true);
		} else {
			btnLogin.setClickable(false);
		}
	}

	// 设置Button背景
	private void setButtonBackground(CharSequence s) {
		// Reads the field rather than s and does not trim, so any character, including a space,
		// counts.
		if (etVerify.getText().toString().length() > 0) {
			btnLogin.setBackgroundColor(getResources().getColor(R.color.color_FF3E3E));
		} else {
			btnLogin.setBackgroundColor(getResources().getColor(R.color.color_4DFF3E3E));
		}
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v,this);
		// Other ids fall through with no action.
		switch (v.getId()) {
		case R.id.tv_get_otp:
			getOtp();
			break;
		case R.id.btn_login:
			quitCompany();
			break;
		case R.id.tv_get_no_otp:
			ContactAdministerActivity.start(this); 
			break;
		}
	}

	private void quitCompany() {
		String phone = etPhone.getText().toString().trim();
		// Checks run in this order: phone format, then that an OTP reply has arrived, then a code
		// length of at least 6. Each failure shows a toast and stops.
		if (!DeviceTool.getInstance().checkPhoneValid(phone)) {
			Toast.makeText(this, getResources().getString(R.string.please_input_correct_phone), Toast.LENGTH_SHORT).show();
			return;
		}
		String otpCode = etVerify.getText().toString().trim();
		if(TextUtil.isEmpty(mResultCode)){
			Toast.makeText(this, getResources().getString(R.string.otp_could_not_empty), Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String areaNum = tvAreaNum.getText().toString().trim();
		final Dialog isQuittingPopUpWindow = DialogFactory.getLoadingDialog(QuitCompanyActivity.this,getResources().getString(R.string.is_quitting_company));
		DialogFactory.showDialog(isQuittingPopUpWindow);
		// This check comes after the dialog is shown, so the dialog is dismissed before returning;
		// for example, a 5-character code dismisses it and shows otp_error.
		if (TextUtil.isEmpty(otpCode) || (otpCode.length() < 6)) {
			DialogFactory.dismissLoadingDialog(isQuittingPopUpWindow);
			Toast.makeText(this, getResources().getString(R.string.otp_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// The number is the prefix followed by the phone, e.g. "+1" and "5550100" give
		// "+15550100".
		EnterprisePresenter.getInstance().quitCompany(companyId+"", areaNum + phone, otpCode, new QuitOrDisbandCompanyListener() {
			@Override
			public void onQuitOrDisbandCompanyFinish(boolean isSuccess, int errorCode) {
				DialogFactory.dismissLoadingDialog(isQuittingPopUpWindow);
				if (isSuccess) {
					// Ends the login session before the login screen is opened.
					PMLoginManager.getInstance().loginOut();
					LoginActivity.actionLoginClean(QuitCompanyActivity.this);
				} else {
					// Failures use the same code-to-message mapping as the OTP request.
					errorMessageShow(errorCode);
				}
			}
		});
	}

	/**
	 * 获取OTP
	 */
	private void getOtp() {
		String phone = etPhone.getText().toString().trim();
		if (!DeviceTool.getInstance().checkPhoneValid(phone)) {
			Toast.makeText(this, getResources().getString(R.string.please_input_correct_phone), Toast.LENGTH_SHORT).show();
			return;
		}

		// 获取OTP
		final String areaNum = tvAreaNum.getText().toString().trim();
		final Dialog dialog = DialogFactory.getLoadingDialog(QuitCompanyActivity.this, getResources().getString(R.string.get_otp));
		DialogFactory.showDialog(dialog);
		// The loading dialog shown above is dismissed in the callback whether or not the request
		// succeeds.
		LoginPresenter.getInstance().getOtpValidateCode(areaNum + phone, 5, new GetOtpSmsCodeListener() {
			@Override
			public void onGetSmsCodeFinish(boolean isOK, int returnCode, LoginForOtpCodeBean body) {
				// Recorded before success is checked, so even a failed reply passes quitCompany's
				// second check.
				mResultCode = returnCode+"";
				DialogFactory.dismissLoadingDialog(dialog);
				if (isOK) {
					etVerify.setText(returnCode+"");
					Toast.makeText(QuitCompanyActivity.this, getResources().getString(R.string.get_otp_success), Toast.LENGTH_SHORT).show();
					// Null after onDestroy, so a reply arriving after the screen is gone does not
					// restart the countdown.
					if (timeCount != null) {
						timeCount.start();
					}
					etVerify.setSelection(etVerify.getText().length());
					// The clear icon only shows while the field has focus, matching onFocusChange.
					if(etVerify.hasFocus()){
						showOrHideCleanIco(etVerify);
					}else{
						etVerify.setCompoundDrawables(null, null, null, null);
					}
				} else {
					errorMessageShow(returnCode);
				}
			}
		});
	}

	private void errorMessageShow(int errorCode) {
		// 605 and 689 share the register prompt; any code not listed gets the unknown-error
		// message.
		switch (errorCode) {
		case 622:
			Toast.makeText(QuitCompanyActivity.this, getResources().getString(R.string.otp_error_please_input_correct_otp), Toast.LENGTH_SHORT).show();
			break;
		case 623:
			Toast.makeText(QuitCompanyActivity.this, getResources().getString(R.string.otp_already_invalid_please_recapture), Toast.LENGTH_SHORT).show();
			break;
		// 未注册
		case 605:
		case 689:
			LoginActivity.showRegisterAlertDialog(QuitCompanyActivity.this);
			break;
		case 608:
			Toast.makeText(QuitCompanyActivity.this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
			break;
		case 601:
			Toast.makeText(QuitCompanyActivity.this, getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
			break;
		case 805:
			Toast.makeText(QuitCompanyActivity.this, getResources().getString(R.string.get_otp_is_frequent_try_later), Toast.LENGTH_SHORT).show();
			break;
		case 617:
			Toast.makeText(QuitCompanyActivity.this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(QuitCompanyActivity.this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_phone:
			return touchDelete(etPhone, event);
		case R.id.et_verify:
			// The verify field gets its clear icon first (when it has text) so the hit test can
			// find it; the phone field is tested as it is.
			onTouchEtContent(etVerify);
			return touchDelete(etVerify, event);
		}
		return false;
	}

	private void onTouchEtContent(EditText editText) {
		if (!TextUtils.isEmpty(editText.getText().toString())) {
			showOrHideCleanIco(editText);
		}
	}

	private boolean touchDelete(EditText editText, MotionEvent event) {
		// Index 2 of the compound drawables is the right-hand one, where the clear icon is placed.
		Drawable drawable = editText.getCompoundDrawables()[2];
		// 如果右边没有图片，不再处理

		if (drawable != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			// Hit test on the icon area: with width 600, right padding 20 and a 40-wide icon, a
			// touch at x above 540 clears the field.
			if (event.getX() > editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth()) {
				editText.setText("");
			}
		}
		// Returns false even after clearing, so the view still handles the touch as usual.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 8 carries the chosen area number, which is shown with a leading '+'.
		case 8:
			if (resultCode == Activity.RESULT_OK) {
				String areaNum = data.getStringExtra("areaNum");
				tvAreaNum.setText("+" + areaNum);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
				// Removing the icon on focus loss also stops touchDelete from clearing this field,
				// since it needs a right drawable.
				etVerify.setCompoundDrawables(null, null, null, null);
			}
			break;
		default:
			break;
		}

	}

	private void showOrHideCleanIco(EditText edit) {
		// 输入框有内容时显示删除按钮，没有则隐藏
		if (TextUtils.isEmpty(edit.getText().toString())) {
			edit.setCompoundDrawables(null, null, null, null);
		} else {
			Drawable eyeDrawable = getResources().getDrawable(R.drawable.clear2);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set first
			// or the icon is not shown.
			eyeDrawable.setBounds(0, 0, eyeDrawable.getMinimumWidth(), eyeDrawable.getMinimumHeight());
			edit.setCompoundDrawables(null, null, eyeDrawable, null);
		}
	}
}
