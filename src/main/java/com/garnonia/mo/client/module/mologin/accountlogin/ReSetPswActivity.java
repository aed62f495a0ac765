/*
 * Lets the user type a new login password and submit it, with an SMS validation code and the
 * stored phone number, as a forgotten-password request. Callers launch it through one of the two
 * start methods; onCreate then looks up views, attaches listeners and reads intent data in that
 * order, because initData sets text on the button found in initView. Typing drives the clear icon,
 * an inline length error and the button's enabled look. Tapping the button runs local checks,
 * shows a loading dialog and hands the request to the shared login presenter. Its callback either
 * shows a message for the error code, or stores the phone, shows a success toast and opens the
 * screen matching the caller's source code.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.listener.ForgetPasswordListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.momycenter.activity.AccountAndSafetyActivity;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;

@Instrumented
public class ReSetPswActivity extends BackActivity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Intent keys; COM_FROM_WITCH_ACTIVITY carries a source code, where FROM_ReNewActivity (3) and
	 * FROM_FindPswActivity (4) choose the screen opened after success.
	 */
	public static final String COM_FROM_WITCH_ACTIVITY = "com_from_witch_activity";
	public static final String AREA_NUM = "area_num";
	public static final String VALID_CODE = "validCode";
	public static final String PHONE_NUM = "phoneNum";
	public static final int FROM_ReNewActivity = 3;
	public static final int FROM_FindPswActivity = 4;
	/**
	 * SET_PSW_TYPE value 1 selects the reset wording and 0 the set wording, for both the button
	 * and the success toast.
	 */
	public static final String SET_PSW_TYPE = "setPswType";
	private EditText etPsw;
	/**
	 * Flipped by openOrCloseEye after it applies a transformation, so the first tap masks the text
	 * and the second reveals it.
	 */
	private boolean isOpenEye = false;
	private ImageView ivEye;
	private Button btnNext;

	/**
	 * Final pattern check before submit: 5 to 20 letters, digits or underscores. For example
	 * "ab_12" passes, while "ab-12" and "abcd" fail.
	 */
	private String matcher = "^[A-Za-z0-9_]{5,20}$";

	/**
	 * Filled from intent extras in initData, except mPhoneNum, which comes from shared
	 * preferences.
	 */
	private String mValidCode;
	private String areaNum;
	private String mPhoneNum;

	private int pswType;
	private int comFromWitchActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_psw);
		initView();
		initEvent();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initView() {
		setTitle("");
		etPsw = (EditText) findViewById(R.id.et_pswp);
		ivEye = (ImageView) findViewById(R.id.iv_eye);

		// The eye toggle starts hidden, and the text watcher hides it again on every change,
		// whether or not the field is empty.
		ivEye.setVisibility(View.GONE);
		TextView tvHead = (TextView)findViewById(R.id.tv_head);
		btnNext = (Button) findViewById(R.id.btn_next);
		// The heading follows the static tag on ReNewPswActivity, not this screen's intent; values
		// other than 0 and 1 keep the layout's heading.
		if(ReNewPswActivity.SET_PSW_TAG == 1) {
			tvHead.setText(getResources().getString(R.string.reset_login_psw));
		} else if(ReNewPswActivity.SET_PSW_TAG == 0) {
			tvHead.setText(getResources().getString(R.string.set_login_psw));

		}
	}

	private void initEvent() {

		etPsw.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// A non-empty field gets the clear icon as its right compound drawable, which
				// onTouch looks for; an empty field loses it.
				if (TextUtils.isEmpty(s.toString())) {
					etPsw.setCompoundDrawables(null, null, null, null);
					ivEye.setVisibility(View.GONE);
				} else {
					Drawable drawable = getResources().getDrawable(
							R.drawable.clear2);
					// setCompoundDrawables draws a drawable only within its bounds, so they are
					// set from its minimum size first.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					etPsw.setCompoundDrawables(null, null, drawable, null);
					ivEye.setVisibility(View.GONE);
				}
				// Flags an over-long entry while typing; resetPsw enforces the same 20-character
				// limit again, with a toast.
				if (etPsw.getText().toString().length() > 20) {
					etPsw.setError(getResources().getString(
							R.string.psw_could_not_over_20));
				} else {
					etPsw.setError(null);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Runs after every edit, so the button's look and clickability follow the current
				// length.
				setButtonBackground(s);

			}
		});
		etPsw.setOnTouchListener(this);
		ivEye.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		// Stays unclickable until five non-blank characters have been typed.
		btnNext.setClickable(false);
	}

	/**
	 * Enables the button only when the trimmed text has at least 5 characters. The
	 * alpha-prefixed color shows the disabled state.
	 */
	private void setButtonBackground(CharSequence s) {
		if (etPsw.getText().toString().trim().length() >= 5) {
			btnNext.setBackgroundColor(Color.parseColor("#2d81ff"));
			btnNext.setClickable(true);
		} else {
			btnNext.setBackgroundColor(Color.parseColor("#4D2d81ff"));
			btnNext.setClickable(false);
		}
	}

	private void initData() {
		Intent intent = getIntent();
		this.mValidCode = intent.getStringExtra(VALID_CODE);
		this.areaNum = intent.getStringExtra(AREA_NUM);
		// Missing extras give -1. For pswType this matches no button text or success toast branch;
		// for the source it matches no navigation after success.
		this.pswType = intent.getIntExtra(SET_PSW_TYPE, -1);
		this.comFromWitchActivity = intent.getIntExtra(
				COM_FROM_WITCH_ACTIVITY, -1);
		// Phone number saved for the current login user; neither start method passes one.
		this.mPhoneNum = (String) SharedPreferencesUtil.getValue(this,
				"current_login_user", "current_login_user", "");
		if (pswType == 1) {
			btnNext.setText(getResources().getString(R.string.reset_done));
		} else if (pswType == 0) {
			btnNext.setText(getResources().getString(R.string.set_psw_done));
		}
	}

	/**
	 * Launches with an SMS code, a password type, an area code and a source code.
	 */
	public static void start(Activity context, String smsValidCode,
			int setPswType, String areaNum, int comFromWitchActivity) {
		Intent intent = new Intent(context, ReSetPswActivity.class);
		intent.putExtra(SET_PSW_TYPE, setPswType);
		intent.putExtra(AREA_NUM, areaNum);
		intent.putExtra(COM_FROM_WITCH_ACTIVITY, comFromWitchActivity);
		intent.putExtra(VALID_CODE, smsValidCode);
		context.startActivity(intent);
	}

	/**
	 * Passes the type and the area stored with the current login user, whose phone the request
	 * uses; the code reads as null. The source is -1, so no screen follows success.
	 */
	public static void start(Activity context, int setPswType) {
		Intent intent = new Intent(context, ReSetPswActivity.class);
		intent.putExtra(SET_PSW_TYPE, setPswType);
		intent.putExtra(AREA_NUM, (String) SharedPreferencesUtil.getValue(context, "current_login_user", "current_login_user_area", ""));
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_next:
			/**
			 * 5到20位，由数字、字母、下划线组成，(大小写严格区分)，不支持空格
			 * */
			resetPsw();

			break;
		case R.id.iv_eye:
			openOrCloseEye();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in this order: space, then length, then pattern. For example "abc de" stops at
	 * the space check, although the pattern would also reject it. Only when all three pass is the
	 * loading dialog shown and the request sent.
	 */
	private void resetPsw() {
		final String currentPsw = etPsw.getText().toString();
		if (currentPsw.contains(" ")) {
			Toast.makeText(this,
					getResources().getString(R.string.psw_not_support_space),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (currentPsw.length() > 20) {
			Toast.makeText(this,
					getResources().getString(R.string.psw_could_not_over_20),
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!currentPsw.matches(matcher)) {
			Toast.makeText(this,
					getResources().getString(R.string.psw_only_support_num_latter_underline),
					Toast.LENGTH_SHORT).show();
			return;
		}

		final Dialog loadingDialog = DialogFactory.getLoadingDialog(this,
				getResources().getString(R.string.psw_is_resetting));
		DialogFactory.showDialog(loadingDialog);
		// The account key is the area code followed by the phone, so "86" and "1234" give
		// "861234".
		LoginPresenter.getInstance().forgetPassword(areaNum + mPhoneNum,
				currentPsw, mValidCode, new ForgetPasswordListener() {

					@Override
					public void onRegisterFinish(boolean success, int errorCode) {
						String networkType = NetworkTool
								.getNetworkType(ReSetPswActivity.this);
						// An empty network type counts as no network. Then only the network
						// message shows, unless the server reported success.
						boolean noNetwork = !success && networkType.equals("");
						// Dismissed before any toast or navigation, whatever the outcome.
						DialogFactory.dismissLoadingDialog(loadingDialog);
						if (noNetwork) {
							Toast.makeText(
									ReSetPswActivity.this,
									ReSetPswActivity.this.getResources()
											.getString(R.string.network_error),
									Toast.LENGTH_SHORT).show();
						} else {
							if (success) {
								// 保存当前登录用户
								SharedPreferencesUtil.setValue(ReSetPswActivity.this, "current_login_user", "current_login_user", mPhoneNum);

								// The success toast depends on pswType; a type other than 0 or 1
								// shows none.
								if (pswType == 1) {
									Toast.makeText(
											ReSetPswActivity.this,
											ReSetPswActivity.this
													.getResources()
													.getString(
															R.string.psw_reset_success),
											Toast.LENGTH_SHORT).show();

								} else if (pswType == 0) {
									Toast.makeText(
											ReSetPswActivity.this,
											ReSetPswActivity.this
													.getResources()
													.getString(
															R.string.psw_set_success),
											Toast.LENGTH_SHORT).show();
								}

								// Only sources 4 and 3 navigate, to the login screen and to
								// account settings. The activity is not finished in either case.
								if (FROM_FindPswActivity == comFromWitchActivity) {
									LoginActivity.start(ReSetPswActivity.this);
								} else if (FROM_ReNewActivity == comFromWitchActivity) {
									AccountAndSafetyActivity
											.actionStart(ReSetPswActivity.this);
								}

							} else {

								errorMessageShow(errorCode);
							}
						}
					}
				});
	}

	/**
	 * Maps a server error code to a toast or dialog. Codes 605 and 689 both open the register
	 * alert, 1111 picks its text by network availability, and unlisted codes show the
	 * unknown-error text.
	 */
	private void errorMessageShow(int errorCode) {
		switch (errorCode) {
		case 601:
			Toast.makeText(this, getResources().getString(R.string.operate_failed),Toast.LENGTH_SHORT).show();
			break;
		case 605:
		case 689:
			LoginActivity.showRegisterAlertDialog(ReSetPswActivity.this);
			break;
		case 608:
			Toast.makeText(this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit),Toast.LENGTH_SHORT).show();
			break;
		case 617:
			Toast.makeText(this, getResources().getString(R.string.psw_error),Toast.LENGTH_SHORT).show();
			break;
		case 622:
			Toast.makeText(this, getResources().getString(R.string.otp_error_please_input_correct_otp),Toast.LENGTH_SHORT).show();
			break;
		case 623:
			Toast.makeText(this, getResources().getString(R.string.otp_already_invalid_please_recapture),Toast.LENGTH_SHORT).show();
			break;
		case 1111:
			if (CommNetworkUtil.isNetworkAvailable(ReSetPswActivity.this)) {
				Toast.makeText(this, getResources().getString(R.string.login_error_server_data),Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, getResources().getString(R.string.network_error_notice),Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			Toast.makeText(this, getResources().getString(R.string.unknown_error),Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Switches between plain and masked text. With isOpenEye true, the text is revealed and the
	 * open-eye icon shown; the flag is then flipped.
	 */
	private void openOrCloseEye() {
		if (isOpenEye) {
			etPsw.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			ivEye.setImageResource(R.drawable.open_eye);
		} else {
			etPsw.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			ivEye.setImageResource(R.drawable.close_eye);
		}
		isOpenEye = !isOpenEye;
		// Requests a redraw so the new transformation shows at once.
		etPsw.postInvalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Index 2 of the compound drawables is the right-hand one, which is set only while the
		// field has text.
		final Drawable drawable = etPsw.getCompoundDrawables()[2];
		if (drawable != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			// a touch on the clear icon at the right edge empties the field
			if (event.getX() > etPsw.getWidth() - etPsw.getPaddingRight()
					- drawable.getIntrinsicWidth()) {
				// With a width of 600, right padding of 20 and an icon width of 40, a press beyond
				// x 540 clears the field.
				etPsw.setText("");
			}
		}
		// Returns false so the EditText still handles the touch itself, keeping focus and cursor
		// placement.
		return false;
	}

}
