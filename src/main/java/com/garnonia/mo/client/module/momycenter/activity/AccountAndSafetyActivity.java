/*
 * Shows the account and safety screen. It displays the logged-in phone number, asks the server
 * whether a password has been set, and offers password change, phone replacement and logout. On
 * create, initData reads the current user from shared preferences and shows a non-cancelable
 * loading dialog. It then calls LoginPresenter.queryPasswordState, whose callback stores the state
 * in isSetPsw, closes the dialog, and either labels the password row or shows an error toast. The
 * click handlers are public methods taking a View; the stored state is forwarded when the password
 * screen opens.
 */
package com.garnonia.mo.client.module.momycenter.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.AppBudgeNumberUtils;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.MessageDialog;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.ReNewPswActivity;
import com.garnonia.mo.client.module.mologin.listener.QueryPasswordStateListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.module.login.manager.PMLoginManager;

/**
 * 账号与安全界面
 */
@Instrumented
public class AccountAndSafetyActivity extends BackActivity {
    private TextView tvPhone;
    private TextView tvIsSetPsw;

    /**
     * Stays -1 until the password-state callback stores a value, so a tap on the password row
     * before then passes -1 to ReNewPswActivity.
     */
    private int isSetPsw = -1;
    private String mobilePhone;

    public static void actionStart(Context context) {
        Intent intent = new Intent(context, AccountAndSafetyActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes Android clear activities above an existing instance of
        // this screen instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The trace start and end calls bracket the whole of onCreate, so view setup and the query
    	// launch fall inside the traced span.
    	ActivityInfo.startTraceActivity(this.getClass().getName());

    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_and_safety);
        // initView must run before initData, because the query callback and setMobilePhone write
        // to tvIsSetPsw and tvPhone.
        initView();
        initEvent();
        initData();
        
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    private void initView() {
        tvIsSetPsw = (TextView) findViewById(R.id.tv_is_set_psw);
        tvPhone = (TextView) findViewById(R.id.info_user_birthday);
        findViewById(R.id.info_user_birthday_layout).setVisibility(View.GONE);
    }

    private void initEvent() {
    }

    private void initData() {
        // Reads the current login user from the "current_login_user" preference, defaulting to an
        // empty string.
        mobilePhone = (String) SharedPreferencesUtil.getValue(this,
                "current_login_user", "current_login_user", "");
        final Dialog checkDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.querying_whether_psw_is_set_or_not));
        // The dialog cannot be cancelled by the user; the callback dismisses it on both success
        // and failure.
        checkDialog.setCancelable(false);
        DialogFactory.showDialog(checkDialog);
        LoginPresenter.getInstance().queryPasswordState(mobilePhone, new QueryPasswordStateListener() {

            @Override
            public void onPasswordSetStateFinish(boolean flag, int passwordSetState) {
                // The value is stored before flag is checked, so on failure isSetPsw holds the
                // code that is passed to errorMessageShow.
                isSetPsw = passwordSetState;
                DialogFactory.dismissLoadingDialog(checkDialog);
                if (flag) {
                    // With flag true, state 1 shows the reset_psw text and 0 shows set_psw; any
                    // other state leaves the label unchanged.
                    if (1 == passwordSetState) {
                        tvIsSetPsw.setText(getResources().getString(R.string.reset_psw));
                    } else if (passwordSetState == 0) {
                        tvIsSetPsw.setText(getResources().getString(R.string.set_psw));
                    }
                } else {
                    errorMessageShow(passwordSetState);
                }
            }
        });

        // Reads the same preference again for display; an empty result reaches setMobilePhone,
        // which shows "-".
        String mPhone = (String) SharedPreferencesUtil.getValue(this, "current_login_user",
                "current_login_user", "");
        if (mPhone != null) {
            setMobilePhone(mPhone);
        }
    }

    /**
     * 重新设置新密码
     * 
     * @param v
     */
    public void onClickChangePsw(View v) {
        ReNewPswActivity.start(this, isSetPsw);
    }

    /**
     * 更换手机号码
     * 
     * @param v
     */
    public void onClickReplacePhone(View v) {
        ReplacePhone.start(this);
    }

    /**
     * 自定义错误提示信息
     * 
     * @param errorCode
     */
    private void errorMessageShow(int errorCode) {
        // Maps a failure code to user feedback. For example, 622 shows the incorrect-OTP toast.
        // Codes 605 and 689 both open the register alert from LoginActivity, and any code not
        // listed shows unknown_error.
        switch (errorCode) {
            case 617:
                Toast.makeText(this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 622:
                Toast.makeText(this, getResources().getString(R.string.otp_error_please_input_correct_otp),
                        Toast.LENGTH_SHORT).show();
                break;
            case 623:
                Toast.makeText(this, getResources().getString(R.string.otp_already_invalid_please_recapture),
                        Toast.LENGTH_SHORT).show();
                break;
            case 605:
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 689:
                LoginActivity.showRegisterAlertDialog(this);
                break;
            case 608:
                Toast.makeText(this, getResources().getString(R.string.phone_num_error_or_area_num_not_fit), Toast.LENGTH_SHORT).show();
                break;
            case 601:
                Toast.makeText(this, getResources().getString(R.string.operate_failed), Toast.LENGTH_SHORT).show();
                break;
            case 1111:
                // For code 1111 the message depends on connectivity: with a network available it
                // reports bad server data, otherwise a network error.
                if (CommNetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(this, getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void onClickQuit(View view) {
        // Two-button confirmation; only the second button's listener is set, and it performs the
        // logout.
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTwoBtnStyle();
        dialog.setTitleEnable(true);
        dialog.setTitle(getString(R.string.setting_quit));
        dialog.setMessage(getString(R.string.setting_quit_tips));
        dialog.setBtn2TextColor(getResources().getColor(R.color.dialog_btn_text_color));
        dialog.setBtn2ClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, AccountAndSafetyActivity.class);
                // The steps run in this order: the badge shortcut call, loginOut clearing user
                // data, opening the login screen, then finishing this activity.
                AppBudgeNumberUtils.addNumShortCut(getApplicationContext(), SettingFunctionActivity.class, 0);
                // 清理用户数据
                PMLoginManager.getInstance().loginOut();
                // 跳转到登录界面
                LoginActivity.actionLoginClean(AccountAndSafetyActivity.this);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * formatNumber(String, String) needs API 21 or later, hence the target annotation. From API 21
     * the number is formatted for "CN", below it with the one-argument form; an empty or null
     * phone shows "-".
     */
    @TargetApi(21)
    private void setMobilePhone(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            String strippedPhone = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? PhoneNumberUtils.formatNumber(phone, "CN")
                    : PhoneNumberUtils.formatNumber(phone);
            tvPhone.setText(strippedPhone);
        } else {
            tvPhone.setText("-");
        }
    }
}
