/*
 * Collects a company name and a creator name as the last step of sign-up, then registers the
 * account and opens the main screen. The phone number, area number, password and SMS code arrive
 * as Intent extras through start() and are read once in initData(). Two text watchers keep the
 * submit button enabled only while both fields hold non-blank text, and they show a length error
 * under a field that is too long. Focus and touch listeners show a clear icon at the right edge of
 * a non-empty focused field and empty the field when that icon is tapped. On submit,
 * goToMainActivity() checks the input, shows a loading dialog and calls the register presenter,
 * and the callback handles the outcome.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mologin.bean.RegisterOrLoginResultBean;
import com.garnonia.mo.client.module.mologin.listener.RegisterOrLoginResultListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.plugins.emoji.EmojiParser;

/**
 * 转入单位设立 页面
 */
@Instrumented
public class CompanyEstablishActivity extends BackActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
    /**
     * The two input fields, and the submit button whose colour and clickability follow their
     * contents.
     */
    private EditText etCompanyName;//公司名
    private EditText etCreateUser;//创建人
    private Button btnLogin;//登录注册按钮
    /**
     * The four values below come from the launching Intent and are passed unchanged to the
     * register call.
     */
    private String passWord;//密码
    private String phoneNum;//用户注册手机号
    private String areaNum;//地区编号
    private String mSmsValidateCode;
    /**
     * Extra keys that start() writes and initData() reads; the SMS code uses the literal
     * "validateCodeBean" in both places instead of a constant.
     */
    public static final String PASS_WORD = "passWord";
    public static final String PHONE_NUM = "phoneNum";
    public static final String AREA_NUM = "area_num";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace start and end calls bracket the whole setup, so it counts as one activity
        // launch.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_establish);
        // initView must run before initEvent because the listeners use the fields it assigns, and
        // initData runs last so its removal of the clear icons happens after the listeners are
        // attached.
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * 绑定控件
     */
    private void initView() {
        // An empty title leaves only the back navigation from the base class in the title area.
        setTitle("");
        etCompanyName = (EditText) findViewById(R.id.et_company_name);
        etCreateUser = (EditText) findViewById(R.id.et_create_user);
        btnLogin = (Button) findViewById(R.id.btn_go2login);
    }

    /**
     * 注册事件
     */
    private void initEvent() {
        etCompanyName.setOnTouchListener(this);
        etCreateUser.setOnTouchListener(this);
        // The click listener is looked up again by id, but this is the same view as btnLogin.
        findViewById(R.id.btn_go2login).setOnClickListener(this);
        etCompanyName.setOnFocusChangeListener(this);
        etCreateUser.setOnFocusChangeListener(this);
        // Both watchers follow the same pattern: refresh the clear icon on every change, then
        // re-check the button state and this field's length limit once the edit is done.
        etCompanyName.addTextChangedListener(new TextWatcher() {//编辑框文字监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideCleanIco(etCompanyName);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonBackground(s);
                // Limit of 30 characters for the company name; goToMainActivity enforces the same
                // limit again with a toast.
                if (etCompanyName.getText().length() > 30) {
                    etCompanyName.setError(getResources().getString(R.string.company_name_could_not_over_30));
                } else {
                    // Setting the error to null removes the message once the text is back within
                    // the limit.
                    etCompanyName.setError(null);
                }
            }
        });
        etCreateUser.addTextChangedListener(new TextWatcher() {//编辑框文字监听
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrHideCleanIco(etCreateUser);
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonBackground(s);
                // Limit of 20 characters for the creator name, also checked again at submit.
                if (etCreateUser.getText().length() > 20) {
                    etCreateUser.setError(getResources().getString(R.string.nick_name_could_not_over_20));
                } else {
                    etCreateUser.setError(null);
                }
            }
        });
        // The button starts disabled, because both fields are empty until the first text change
        // runs setButtonBackground.
        btnLogin.setClickable(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each case returns what touchDelete returns, so touches on both fields still reach the
        // normal EditText handling.
        boolean isConsumed = false;
        switch (v.getId()) {
            case R.id.et_company_name:
                isConsumed = touchDelete(etCompanyName, event);
                break;
            case R.id.et_create_user:
                isConsumed = touchDelete(etCreateUser, event);
                break;
            default:
                break;
        }
        return isConsumed;
    }

    /**
     * 点击右侧带的叉号，删除edittext中的字体
     */
    private boolean touchDelete(EditText etDelete, MotionEvent event) {
        // Compound drawables are ordered left, top, right, bottom, so index 2 is the clear icon
        // that showOrHideCleanIco sets.
        final int DRAWABLE_RIGHT = 2;
        //点击的点的坐标在按钮的范围内
        Drawable drawable = etDelete.getCompoundDrawables()[DRAWABLE_RIGHT];
        if (drawable != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // The tap counts as a hit when it lies in the strip left of the right padding that is
            // as wide as the icon; for example, with width 600, padding 20 and icon 40, any x
            // above 540 clears the field.
            if (event.getX() > etDelete.getWidth() - etDelete.getPaddingRight() - drawable.getIntrinsicWidth()) {//判断屏幕上触碰事件的位置
                etDelete.setText("");
            }
        }
        // Always returning false lets the EditText still handle the touch for focus and cursor
        // placement after the text is cleared.
        return false;
    }

    /**
     * 判断edittextview中文字的长度，来设置button的背景色
     */
    private void setButtonBackground(CharSequence s) {
        // The parameter is not used; both fields are read and trimmed, so text made only of spaces
        // counts as empty and keeps the button disabled.
        String strCompanyName = etCompanyName.getText().toString().trim();
        String strCreateUser = etCreateUser.getText().toString().trim();
        if (strCreateUser.length() > 0 && strCompanyName.length() > 0) {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_2D81FF));
            btnLogin.setClickable(true);
        } else {
            btnLogin.setBackgroundColor(getResources().getColor(R.color.color_4D2D81FF));
            btnLogin.setClickable(false);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // A missing extra leaves its field null; the SMS code is checked only when the user
        // submits.
        passWord = intent.getStringExtra(PASS_WORD);
        phoneNum = intent.getStringExtra(PHONE_NUM);
        areaNum = intent.getStringExtra(AREA_NUM);
        String bundle = intent.getStringExtra("validateCodeBean");
        mSmsValidateCode = bundle;
        // The fields start with no clear icon, even though the watchers may have added one as the
        // layout set its initial text.
        etCompanyName.setCompoundDrawables(null, null, null, null);
        etCreateUser.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Starts this screen with the sign-up values; note that the argument order (areaNum before
     * phoneNum) differs from the order of the extra keys.
     */
    public static void start(Activity activity, String passWord, String areaNum, String phoneNum, String validateCodeStr) {
        Intent intent = new Intent(activity, CompanyEstablishActivity.class);
        intent.putExtra(PASS_WORD, passWord);
        intent.putExtra(PHONE_NUM, phoneNum);
        intent.putExtra(AREA_NUM, areaNum);
        intent.putExtra("validateCodeBean", validateCodeStr);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_go2login:
                goToMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 转到主页面
     */
    private void goToMainActivity() {
        String companyName = etCompanyName.getText().toString();
        String createUser = etCreateUser.getText().toString();

        // The checks run in order and the first failure shows a toast and stops. A name made only
        // of spaces therefore reports the space rule, not the empty-name rule.
        if (companyName.contains(" ")) {
            Toast.makeText(this, getResources().getString(R.string.company_name_can_not_contains_space), Toast.LENGTH_SHORT).show();
            return;
        } else if (createUser.contains(" ")) {
            Toast.makeText(this, getResources().getString(R.string.real_name_can_not_contains_space), Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtil.isEmpty(companyName)) {
            Toast.makeText(this, getResources().getString(R.string.company_name_could_not_be_null), Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtil.isEmpty(createUser)) {
            Toast.makeText(this, getResources().getString(R.string.real_name_can_not_be_null), Toast.LENGTH_SHORT).show();
            return;
        } else if (TextUtil.isEmpty(mSmsValidateCode)) {
            Toast.makeText(this, getResources().getString(R.string.otp_is_null), Toast.LENGTH_SHORT).show();
            return;
        } else if (EmojiParser.isEmojiFace(this, companyName)) {
            Toast.makeText(this, getResources().getString(R.string.company_name_is_not_support_emoji), Toast.LENGTH_LONG).show();
            return;
        } else if (EmojiParser.isEmojiFace(this, createUser)) {
            Toast.makeText(this, getResources().getString(R.string.nick_name_is_not_support_emoji), Toast.LENGTH_LONG).show();
            return;
        } else if (companyName.length() > 30) {
            Toast.makeText(this, getResources().getString(R.string.company_name_could_not_over_30), Toast.LENGTH_SHORT).show();
            return;
        } else if (createUser.length() > 20) {
            Toast.makeText(this, getResources().getString(R.string.nick_name_could_not_over_20), Toast.LENGTH_SHORT).show();
            return;
        }
        Dialog loadingDialog = DialogFactory.getLoadingDialog(this, getResources().getString(R.string.registering));
        // The loading dialog cannot be cancelled, so the user waits until the callback dismisses
        // it.
        loadingDialog.setCancelable(false);
        DialogFactory.showDialog(loadingDialog);
        // The area number and phone number are joined with no separator to form the account
        // identifier.
        LoginPresenter.getInstance().register(areaNum+phoneNum, passWord, mSmsValidateCode, companyName, createUser, new RegisterOrLoginResultListener() {
            @Override
            public void onRegisterOrLoginFinish(int requestType, boolean isSuccess, int code, RegisterOrLoginResultBean registerOrLoginResultBean, String errorMsg) {
                PALog.w("password", " 注册 ==  isRegisterOrLogin = " + requestType + "\n isSuccess = " + isSuccess + " resultCode = " + code);
                DialogFactory.dismissLoadingDialog(loadingDialog);
                // An empty network type counts as no network and overrides a failure. A success
                // opens MainActivity.
                if (!isSuccess && NetworkTool.getNetworkType(CompanyEstablishActivity.this).equals("")) {
                    Toast.makeText(CompanyEstablishActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                } else if (isSuccess) {
                    MainActivity.actionStart(CompanyEstablishActivity.this);
                    // After a success, the phone and area numbers are saved to the
                    // "current_login_user" preferences with the keys shown. This activity is not
                    // finished here.
                    SharedPreferencesUtil.setValue(CompanyEstablishActivity.this, "current_login_user", "current_login_user", phoneNum);
                    SharedPreferencesUtil.setValue(CompanyEstablishActivity.this, "current_login_user", "current_login_user_area", areaNum);
                } else {
                    // When the server sends no message, the numeric result code is shown instead.
                    Toast.makeText(CompanyEstablishActivity.this, TextUtils.isEmpty(errorMsg) ? String.valueOf(code) : errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_company_name:
                // Gaining focus shows the icon only if the field has text; losing focus always
                // removes it, so only the focused field can be cleared by a tap.
                if (hasFocus) {
                    showOrHideCleanIco(etCompanyName);
                } else {
                    etCompanyName.setCompoundDrawables(null, null, null, null);
                }
                break;
            case R.id.et_create_user:
                if (hasFocus) {
                    showOrHideCleanIco(etCreateUser);
                } else {
                    etCreateUser.setCompoundDrawables(null, null, null, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called on focus gain and on every text change, so the icon appears with the first character
     * and disappears when the field becomes empty.
     */
    private void showOrHideCleanIco(EditText etDelete) {
        String str = etDelete.getText().toString();
        if (TextUtils.isEmpty(str)) {
            etDelete.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawableRight = getResources().getDrawable(R.drawable.clear2);
            // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
            // dimensions before it is attached.
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            etDelete.setCompoundDrawables(null, null, drawableRight, null);//设置删除图标
        }
    }
}
