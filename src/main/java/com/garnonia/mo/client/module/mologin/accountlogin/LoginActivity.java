/*
 * Runs the phone-and-password login screen. Text watchers keep the login button disabled until
 * both fields hold text. A button tap validates the input, shows a loading dialog the user cannot
 * dismiss, saves the phone and area code to preferences, and passes area plus phone and the
 * password to LoginPresenter with this activity as listener. onRegisterOrLoginFinish closes that
 * dialog, then either opens MainActivity or turns the result code into a message. The focus, touch
 * and text listeners share the right-hand compound drawable as a clear icon, and a tap over it
 * empties the field.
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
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
import com.lansalix.pingan.mdm.util.SharedPrefsUtils;
import com.garnonia.lib.commutils.CommNetworkUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.main.NotificationController;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.listener.RegisterOrLoginResultListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.view.PhoneEditText;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.zf.iosdialog.widget.AlertDialog;

/**
 * 登录界面
 */
@Instrumented
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, RegisterOrLoginResultListener {

    /**
     * Passwords must be 1 to 20 letters, digits or underscores: "abc_12" passes, while "ab-c", an
     * empty string or 21 characters fail.
     */
    private static final String MATCHER = "^[A-Za-z0-9_]{1,20}$";
    public static final String TAG = LoginActivity.class.getSimpleName();
    private PhoneEditText etPhone;
    private EditText etPsw;
    private TextView tvAreaNum; // 区号
    private Button mBtnLogin;
    private ImageView ivEye;
    /**
     * Read by openOrCloseEye: while true, the next tap shows the password as plain text, and each
     * tap flips it.
     */
    private boolean isOpenEye = true;
    /**
     * Kept as a field so the asynchronous login callback can dismiss the same dialog that login()
     * showed.
     */
    private Dialog mLoadingDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * 清空任务栈并跳转到登录界面
     * @param context
     */
    public static void actionLoginClean(Context context){
        // Cancels pending notifications before the task is cleared. CLEAR_TASK together with
        // NEW_TASK then makes this screen the root of a new task.
        NotificationController.getInstance(context).cancelAll();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The tracing start and end calls bracket the whole setup. initView must run before
        // initEvent, which uses the view fields, and initData runs last so its setText reaches
        // watchers that already exist.
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login_for_im);
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    public void setStatusBar() {
    }

    private void initView() {
        etPhone = (PhoneEditText) findViewById(R.id.et_phone);
        etPsw = (EditText) findViewById(R.id.et_psw);
        tvAreaNum = (TextView) findViewById(R.id.tv_area_num);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        ivEye = (ImageView) findViewById(R.id.iv_eye);
    }

    private void initEvent() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.rl_more_area).setOnClickListener(this);
        findViewById(R.id.tv_otp_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_psw).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login_logo).setOnClickListener(this);

        // The register entry is hidden here even though onClick still handles its id.
        findViewById(R.id.tv_register).setVisibility(View.GONE);

        etPhone.setOnTouchListener(this);
        etPsw.setOnTouchListener(this);

        ivEye.setOnClickListener(this);

        etPhone.setOnFocusChangeListener(this);
        etPsw.setOnFocusChangeListener(this);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideCleanIco(etPhone, false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setButtonBackground(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonBackground(s);
            }
        });
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideCleanIco(etPsw, true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                setButtonBackground(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonBackground(s);
                if (etPsw.getText().toString().length() > 20) {
                    etPsw.setError(getResources().getString(R.string.psw_could_not_over_20));
                } else {
                    etPsw.setError(null);
                }
            }
        });
        hideSoftKeyBoard();
        // Must follow setOnClickListener, which makes a view clickable again. The button stays
        // disabled until setButtonBackground sees both fields filled.
        mBtnLogin.setClickable(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // 密码清空
        etPsw.setText(null);
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        // Places the cursor after the restored phone number.
        etPhone.setSelection(etPhone.getPhoneText().length());
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    /**
     * Ignores its argument and rereads both fields, so either watcher updates the button from the
     * full current state. For example, phone "7000" with password "  " trims to an empty password
     * and stays disabled.
     */
    private void setButtonBackground(CharSequence s) {
        String phone = etPhone.getPhoneText().trim();
        String psw = etPsw.getText().toString().trim();
        if (psw.length() > 0 && phone.length() > 0) {
            mBtnLogin.setBackground(getResources().getDrawable(R.drawable.login_btn_bg));
            mBtnLogin.setClickable(true);
        } else {
            mBtnLogin.setBackground(getResources().getDrawable(R.drawable.login_btn_disable));
            mBtnLogin.setClickable(false);
        }
    }

    private void initData() {
        // Pre-fills the number that login() saved under this key on the last attempt.
        String phone = (String) SharedPreferencesUtil.getValue(this, "current_login_user", "current_login_user", "");
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
        }

        // setText above fired the phone watcher, which added the clear icon. This removes it
        // because the field has no focus yet.
        etPhone.setCompoundDrawables(null, null, null, null);
    }

    @Override
    public void onClick(View view) {
		CrashTrail.getInstance().onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.rl_more_area:
                CountryAndAreaActivity.start(this);
                break;
            case R.id.btn_login:
                login();
                break;
            case  R.id.iv_eye:
                openOrCloseEye();
                break;
            case R.id.tv_register:
                PersonalRegisterActivity.start(this);
                break;
            case R.id.tv_otp_login:
                OTPActivity.start(this);
                break;
            case R.id.tv_forget_psw:
                ForgetPswActivity.start(this);
                break;
        }
    }

    private void openOrCloseEye() {
        if (isOpenEye) {
            // The transformation shows the characters, and the close-eye branch masks them again.
            etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivEye.setImageResource(R.drawable.open_eye);
        } else {
            etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivEye.setImageResource(R.drawable.close_eye);
        }

        // Moves the cursor back to the end after the transformation changes.
        etPsw.setSelection(etPsw.getText().length());

        isOpenEye = !isOpenEye;
        etPsw.postInvalidate();
    }

    private void login() {
        // Checks run in this order, and each failing check shows a toast and stops before any
        // network work: empty phone, space in phone, space in password, then the pattern.
        String phoneNum = etPhone.getPhoneText();
        if (TextUtils.isEmpty(phoneNum)) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_be_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if (phoneNum.contains(" ")) {
            Toast.makeText(this, getResources().getString(R.string.phone_num_could_not_contains_space), Toast.LENGTH_SHORT).show();
            return;
        }

        String pwd = etPsw.getText().toString();
        if (pwd.contains(" ")) {
            Toast.makeText(this, getResources().getString(R.string.psw_not_support_space), Toast.LENGTH_SHORT).show();
            return;
        }

        if (pwd.length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.psw_could_not_over_20), Toast.LENGTH_SHORT).show();
        }
        // This also rejects an empty password, since the pattern needs at least one character.
        if (!pwd.matches(MATCHER)) {
            Toast.makeText(this, getResources().getString(R.string.psw_only_support_num_latter_underline), Toast.LENGTH_SHORT).show();
            return;
        }

        mLoadingDialog =  DialogFactory.getLoadingDialog(this,getResources().getString(R.string.logging));
        // The user cannot dismiss the dialog; only the callback closes it.
        mLoadingDialog.setCancelable(false);
        DialogFactory.showDialog(mLoadingDialog);

        String area = tvAreaNum.getText().toString().trim();
        // Saves the phone and area before the result is known, so the next launch pre-fills them
        // even after a failed attempt.
        SharedPreferencesUtil.setValue(this, "current_login_user", "current_login_user", phoneNum);
        SharedPreferencesUtil.setValue(this, "current_login_user", "current_login_user_area", area);
        SharedPrefsUtils.setValue("userPhoneNum", phoneNum, this);
        // Sends the area text and phone as one string, so "+44" and "7000" become "+447000".
        LoginPresenter.getInstance().login(true, area + phoneNum, pwd, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only request code 8 is handled. The returned areaNum extra gets a "+" prefix, so
            // "44" shows as "+44" and is later sent in front of the phone.
            case 8: { // 更改区号
                if (resultCode == RESULT_OK) {
                    String areaNum = data.getStringExtra("areaNum");
                    tvAreaNum.setText("+" + areaNum);
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Shows a bottom popup with labels cancel and register. Only index 1, the register label,
     * opens registration; cancel just closes the popup.
     */
    public static void showRegisterPup(final Activity activity) {
        final PupDialog item = new PupDialog(activity);
        item.setPup(1, new PupDialog.PupEvent() {
            @Override
            public void onEventItemClick(PupDialog pup, View view, int index) {
                if (index == 1) {
                    PersonalRegisterActivity.start(activity);
                }
            }
        }, new String[]{activity.getResources().getString(R.string.cancel), activity.getResources().getString(R.string.register)}, activity
                .getResources().getString(R.string.phone_has_no_register_please_register));

        item.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /*************** 清空 ******************/
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false in every case, so the EditText still handles the touch for focus and
        // cursor placement even after the field is cleared.
        boolean isConsume = false;
        switch (v.getId()) {
            case R.id.et_phone:
                isConsume = touchDelete(etPhone, event);
                break;
            case R.id.et_psw:
                isConsume = touchDelete(etPsw, event);
                break;
        }
        return isConsume;
    }

    private boolean touchDelete(EditText et, MotionEvent event) {
        // Index 2 is the right-hand drawable, which is set only while the clear icon is showing.
        Drawable drawable = et.getCompoundDrawables()[2];
        if (drawable != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Counts the touch as hitting the icon when it lands right of width minus right
            // padding minus icon width. With width 300, padding 10 and icon 24, any touch past
            // x=266 clears the field.
            if (event.getX() > et.getWidth() - et.getPaddingRight() - drawable.getIntrinsicWidth()) {
                et.setText("");
            }
        }
        return false;
    }

    @Override
    public void onRegisterOrLoginFinish(int what, boolean isSuccess, int resultCode, RegisterOrLoginResultBean result, String message) {
        PALog.d("resultCode", " 结果码 = " + resultCode);

        // Dismisses the dialog before anything else, so no return path below leaves it on screen.
        DialogFactory.dismissLoadingDialog(mLoadingDialog);

        // With no network type reported, a network error is shown and the callback stops, without
        // checking success or the result code.
        if (NetworkTool.getNetworkType(this).equals("")) {
            Toast.makeText(this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }


        if (isSuccess) {
            // Finishing removes the login screen, so pressing back from the main screen does not
            // return here.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // 登录失败
        switch (resultCode) {
            // Each listed code maps to its own message resource. Codes 605 and 689 both open the
            // not-registered dialog.
            case 608:
                Toast.makeText(this, getResources().getString(R.string.phone_format_error_or_areanum_not_match), Toast.LENGTH_LONG).show();
                break;
            case 605:
                showRegisterAlertDialog(this);
                break;
            case 617: // 密码错误
                Toast.makeText(this, getResources().getString(R.string.psw_error), Toast.LENGTH_SHORT).show();
                break;
            case 688:
                Toast.makeText(this, getResources().getString(R.string.login_is_frequent_try_later), Toast.LENGTH_SHORT).show();
                break;
            case 689:
                showRegisterAlertDialog(this);
                break;
            case 1111:
                // 如果界面没有上网，显示网络不可用
                if (CommNetworkUtil.isNetworkAvailable(this)) {
                    Toast.makeText(this, getResources().getString(R.string.login_error_server_data), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.network_error_notice), Toast.LENGTH_SHORT).show();
                }
                break;
            case 616: //该用户未设置登录密码，请尝试使用OTP登录
                Toast.makeText(this, getResources().getString(R.string.user_do_not_have_set_psw_please_use_otp), Toast.LENGTH_LONG).show();
                break;
            default:
                // Unlisted codes show the raw code and the server message so the user can report
                // them.
                Toast.makeText(this, getResources().getString(R.string.unknown_error) + resultCode + "\n message="+message, Toast.LENGTH_LONG).show();
                break;
        }
    }

    //显示未注册提示弹框
    public static void showRegisterAlertDialog(final Activity activity){
        // The dialog can be cancelled, and its only button just records the click before closing.
        new AlertDialog(activity).builder().setCancelable(true).setMsg(activity.getResources().getString(R.string.phone_has_no_register_please_register))
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						CrashTrail.getInstance().onClickEventEnter(v, LoginActivity.class);
                    }
                }).show();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.et_phone:
                // Gaining focus shows the clear icon if the field has text and colours that
                // field's divider blue. Losing focus strips the icon and greys the divider, so
                // only the focused field can be cleared by touch.
                if (hasFocus) {
                    showOrHideCleanIco(etPhone, false);
                    showOrHideEye(etPhone, false);
                    findViewById(R.id.divider_phone).setBackgroundColor(getResources().getColor(R.color.login_blue));
                } else {
                    etPhone.setCompoundDrawables(null, null, null, null);
                    findViewById(R.id.divider_phone).setBackgroundColor(getResources().getColor(R.color.color_D4D7E2));
                }
                break;
            case R.id.et_psw:
                if (hasFocus) {
                    // The password branch mirrors the phone branch but uses the password divider.
                    showOrHideCleanIco(etPsw, true);
                    showOrHideEye(etPsw, true);
                    findViewById(R.id.divider_pwd).setBackgroundColor(getResources().getColor(R.color.login_blue));
                } else {
                    etPsw.setCompoundDrawables(null, null, null, null);
                    findViewById(R.id.divider_pwd).setBackgroundColor(getResources().getColor(R.color.color_D4D7E2));
                }
                break;
        }
    }

    private void showOrHideCleanIco(EditText editText, boolean isPsw) {
        String phone = editText.getText().toString();
        // An empty field gets no right drawable, which is what makes touchDelete ignore touches on
        // it.
        if (TextUtils.isEmpty(phone)) {
            editText.setCompoundDrawables(null, null, null, null);
            ivEye.setVisibility(View.INVISIBLE);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.clear2);
            // setCompoundDrawables needs the bounds set first, or the icon would not draw at its
            // own size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            editText.setCompoundDrawables(null, null, drawable, null);
            if (isPsw) {
                ivEye.setVisibility(View.INVISIBLE);
            } else {
                ivEye.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showOrHideEye(EditText editText, boolean isPsw) {
        if (isPsw) {
            String psw = editText.getText().toString();
            if (TextUtils.isEmpty(psw)) {
                ivEye.setVisibility(View.INVISIBLE);
            } else {
                ivEye.setVisibility(View.INVISIBLE);
            }
        } else {
            ivEye.setVisibility(View.INVISIBLE);
        }
    }
}
