/*
 * Shows the avatar and nickname of a newly registered account and lets the user enter the app by
 * logging in with the same SMS code. start packs the area code, phone, code, image URL and
 * nickname into the intent, and initData reads them back and fills the views. login sends the area
 * code plus phone, together with the code, to the shared login presenter. A loading dialog covers
 * the request; success opens the main screen, and failure maps the error code to a message.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.listener.RegisterOrLoginResultListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.utils.SharedPreferencesUtil;

@Instrumented
public class RegisteredActivity extends BackActivity implements View.OnClickListener{
	private Button go2Main;
	private RoundImageView headView;
	private TextView tvNickName;
	
	/**
	 * Held in a field so that the login callback can dismiss the same dialog it showed.
	 */
	private Dialog mLoadingDialog;
	
	/**
	 * All are read from the launching intent in initData; phone and areaNum are joined to form the
	 * login key.
	 */
	private String phone;
	private String areaNum;
	private String imgUrl;
	private String nickname;
	private String smsValidCode;
	public static final String PHONE = "phone";
	public static final String AREA_NUM = "area_num";
	public static final String SMS_VALID_CODE = "smsValidCode";
	public static final String IMG_URL = "imgUrl";
	public static final String NICKNAME = "nickname";
	public static void start(Activity activity,String areaNum, String phone, String smsValidCode, String imgUrl, String nickname){
		Intent intent = new Intent(activity, RegisteredActivity.class);
		intent.putExtra(PHONE, phone);
		intent.putExtra(AREA_NUM, areaNum);
		intent.putExtra(SMS_VALID_CODE, smsValidCode);
		intent.putExtra(IMG_URL, imgUrl);
		intent.putExtra(NICKNAME, nickname);
		activity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerd);
		initView();
		initEvent();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initView() {
		setTitle("");
		this.headView = (RoundImageView)findViewById(R.id.headview);
		// Draws the avatar as a circle.
		headView.setType(RoundImageView.TYPE_CIRCLE);
		this.tvNickName = (TextView)findViewById(R.id.tv_nickname);
		this.go2Main = (Button)findViewById(R.id.btn_go2main);
	}

	/**
	 * Only delegates to the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void initEvent() {
		go2Main.setOnClickListener(this);
	}
	
	private void initData() {
		Intent intent = getIntent();
		this.areaNum = intent.getStringExtra(AREA_NUM);
		this.phone = intent.getStringExtra(PHONE);
		this.smsValidCode = intent.getStringExtra(SMS_VALID_CODE);
		this.imgUrl = intent.getStringExtra(IMG_URL);
		this.nickname = intent.getStringExtra(NICKNAME);
		PAImage.getInstance().loadImageUrl(imgUrl, headView,R.drawable.ic_contact_head_default);
		this.tvNickName.setText(nickname);
	}
	
	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, this);
		// Only the go-to-main button is handled; other view ids do nothing.
		switch(v.getId()) {
		case R.id.btn_go2main:
			login();
			break;
		}
	}

	/**
	 * Each tap creates a new dialog and sends a new request.
	 */
	private void login() {
		mLoadingDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.logging));
		// Not cancelable, so the user cannot dismiss it while the login request is running.
		mLoadingDialog.setCancelable(false);
		DialogFactory.showDialog(mLoadingDialog);

		// The phone is stored as the current login user before the request, so it stays stored
		// even when login fails.
		SharedPreferencesUtil.setValue(RegisteredActivity.this,
				"current_login_user",
				"current_login_user", phone);

        // The login key is the area code followed by the phone, in the same form the password
        // reset screen sends.
        LoginPresenter.getInstance().otpValidateCodeLogin(areaNum+phone, smsValidCode,new RegisterOrLoginResultListener() {

			@Override
			public void onRegisterOrLoginFinish(int loginType, boolean success, int errorCode, RegisterOrLoginResultBean registerOrLoginResultBean, String errorMsg) {
				// Dismissed first, on both success and failure.
				DialogFactory.dismissLoadingDialog(mLoadingDialog);
				if (success){
					MainActivity.actionStart(RegisteredActivity.this);
				}else{
					errorMessageShow(errorCode);
				}
			}


		});
	}

	/*首次登陆后，显示错误信息*/
	private void errorMessageShow(int errorCode){
		// Codes 605 and 689 both open the register alert, 1111 picks its text by network
		// availability, and unlisted codes show the unknown-error text.
		switch(errorCode){
			case 601:
				Toast.makeText(this, getResources().getString(R.string.operate_failed),Toast.LENGTH_SHORT).show();
				break;
			case 605:
				LoginActivity.showRegisterAlertDialog(RegisteredActivity.this);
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
			case 689:
				LoginActivity.showRegisterAlertDialog(RegisteredActivity.this);
				break;
			case 1111:
				if (CommNetworkUtil.isNetworkAvailable(this)) {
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
}
