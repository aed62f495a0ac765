/*
 * Collects a password either during registration or, when started with isPswSet set to 1, to
 * change an existing one. initData reads the extras and picks the mode, which decides both the
 * page title and what setPassWord does. In registration mode a valid password is handed to
 * CompanyEstablishActivity with the area, phone and validation code, while the skip link hands
 * over an empty password. In change mode the password goes to the presenter with the signed-in
 * user's stored phone. The text watcher keeps the clear icon, the eye toggle and Next in step with
 * the field and caps its length at 20.
 */
package com.garnonia.mo.client.module.mologin.accountlogin;

import android.app.Activity;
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
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mologin.listener.SetPasswordListener;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.pingan.paimkit.common.userdata.PMDataManager;

/**
 * 个人用户注册---设置密码
 */
@Instrumented
public class PersonalSetPswActivity extends BackActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Extra keys shared by the start overloads and initData; initData reads the "isPswSet"
     * literal, which equals IS_PSW_SET.
     */
    public static final String AREA_NUM = "area_num";
    public static final String IS_PSW_SET = "isPswSet";
    public static final String PHONE_NUM = "phoneNum";
    public static final String VALIDATE_CODE = "validateCodeBean";
    private EditText etPsw;
    private ImageView ivEye;
    /**
     * False while the field masks its text; openOrCloseEye flips it after each toggle.
     */
    private boolean isOpenEye = false;
    private Button btnNext;
    /**
     * Validation code from the previous step; null when the screen is opened through
     * start(Activity) or start(Activity, int).
     */
    private String mValidateCode;
    private TextView tvPageName;
    private TextView tvJump;
    /**
     * 1 selects change-password mode; any other value, including the default 0 when the extra is
     * absent, means registration.
     */
    private int isPswSetTag;
    private String phoneNum;
    private String areaNum;
    /**
     * Letters, digits and underscore only, 5 to 20 characters: "pass_01" matches, "abcd" is too
     * short and "abc-12" fails on the dash.
     */
    private String matcher = "^[A-Za-z0-9_]{5,20}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(
                getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_set_psw);
        initView();
        initEvent();
        initData();
        ActivityInfo.endTraceActivity(
                getClass().getName());
    }


    private void initView() {
        setTitle("");
            /* 密码 */
        etPsw = (EditText) findViewById(R.id.et_pswp);
        ivEye = (ImageView) findViewById(R.id.iv_eye);
        // The eye toggle stays hidden until the field has text.
        ivEye.setVisibility(View.GONE);
        btnNext = (Button) findViewById(R.id.btn_next);
        tvPageName = (TextView) findViewById(R.id.tv_page_name);
        tvJump = (TextView) findViewById(R.id.tv_jump);
    }

    private void initEvent() {
        /* 密码输入框内容变换监听 */
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text removes the clear icon and hides the eye; any text shows both, the
                // icon bounded by its minimum size so it can be drawn.
                if (TextUtils.isEmpty(s.toString())) {
                    etPsw.setCompoundDrawables(null, null, null, null);
                    ivEye.setVisibility(View.GONE);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.clear2);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    etPsw.setCompoundDrawables(null, null, drawable, null);
                    ivEye.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setButtonBackground(s);
            }
        });

        // Touches go through onTouch for the clear-icon hit test.
        etPsw.setOnTouchListener(this);

        ivEye.setOnClickListener(this);

        findViewById(R.id.tv_jump).setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Next starts unclickable; setButtonBackground enables it once the trimmed text reaches 5
        // characters.
        btnNext.setClickable(false);
    }

    private void setButtonBackground(CharSequence s) {
        String mPassWord = etPsw.getText().toString().trim();
        // At least 5 trimmed characters, the shortest password the pattern accepts.
        if (mPassWord.length() >= 5) {
            btnNext.setBackgroundColor(Color.parseColor("#2d81ff"));
            btnNext.setClickable(true);
        } else {
            btnNext.setBackgroundColor(Color.parseColor("#4D2d81ff"));
            btnNext.setClickable(false);
        }

        // Any length past 20, typed or pasted, is cut back to 20 and the cursor moved to its end.
        // setText calls this watcher again, but at 20 it does nothing, so there is no
        // loop.
        if (mPassWord.length() > 20) {
            etPsw.setError(getResources().getString(R.string.psw_could_not_over_20));
            mPassWord = mPassWord.substring(0, 20);
            etPsw.setText(mPassWord);
            etPsw.setSelection(20);
        }
    }


    private void initData() {
        // Missing extras leave phoneNum, areaNum and mValidateCode null.
        Intent intent = getIntent();
        phoneNum = intent.getStringExtra(PHONE_NUM);
        areaNum = intent.getStringExtra(AREA_NUM);
        mValidateCode = intent.getStringExtra(VALIDATE_CODE);
        isPswSetTag = intent.getIntExtra("isPswSet", 0);
        // Change mode hides the skip link, so setPassWord(true) is reachable only in registration
        // mode.
        if(isPswSetTag == 1){
            tvPageName.setText(getResources().getString(R.string.change_psw));
            tvJump.setVisibility(View.GONE);
        }else{
            tvPageName.setText(getResources().getString(R.string.set_login_psw));
            tvJump.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Passes no extras, so the screen opens in registration mode with no code, and setPassWord
     * then only shows the otp_is_null toast.
     */
    public static void start(Activity activity) {
        Intent loginIntent = new Intent(activity, PersonalSetPswActivity.class);
        activity.startActivity(loginIntent);

    }

    /**
     * The registration entry: the first argument becomes mValidateCode, which must be non-empty
     * for setPassWord to continue.
     */
    public static void start(Activity activity, String validateCodeBean, String phoneNum, String areaNum) {
        Intent loginIntent = new Intent(activity, PersonalSetPswActivity.class);
        loginIntent.putExtra(VALIDATE_CODE, validateCodeBean);
        loginIntent.putExtra(AREA_NUM, areaNum);
        loginIntent.putExtra(PHONE_NUM, phoneNum);
        activity.startActivity(loginIntent);
    }

    /**
     * Opens change-password mode when isPswSet is 1.
     */
    public static void start(Activity activity, int isPswSet){
        Intent loginIntent = new Intent(activity, PersonalSetPswActivity.class);
        loginIntent.putExtra(IS_PSW_SET, isPswSet);
        activity.startActivity(loginIntent);
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.iv_eye:
                openOrCloseEye();
                break;
            // 下一步
            case R.id.btn_next:
                // Next submits the typed password; the skip link calls the same method with true.
                setPassWord(false);
                break;
            case R.id.tv_jump:
                setPassWord(true);
                break;
            default:
                break;
        }
    }

    private void setPassWord(boolean isSetBasicInfo) {
        // Change mode checks only for spaces, not the pattern, and sends the phone stored for the
        // signed-in user rather than phoneNum.
        if(isPswSetTag == 1){
            String mPhone = PMDataManager.getInstance().getUserInformation().getMobilePhone();
            String mPassWord = etPsw.getText().toString();
            if (mPassWord.contains(" ")) {
                Toast.makeText(this, getResources().getString(R.string.psw_not_support_space), Toast.LENGTH_SHORT).show();
                return;
            }
            LoginPresenter.getInstance().updatePassword("1", mPhone,
                    mPassWord, new SetPasswordListener() {
                        @Override
                        public void onsetOrReSetPasswordFinish(boolean isSuccess, int errCode) {
                            // Only failures are handled here, through errorMessageShow.
                            if (!isSuccess) {
                                errorMessageShow(errCode);
                            }
                        }
                    });
        }else{
            // Without a validation code neither Next nor skip proceeds.
            if (!TextUtil.isEmpty(mValidateCode)) {
                String mPassWord = etPsw.getText().toString();
                if (isSetBasicInfo) {
                    // Skip hands over an empty password without inspecting the field.
                    CompanyEstablishActivity.start(this, "", areaNum, phoneNum, mValidateCode);
                } else {
                    // Checks the raw text, not the trimmed one: "abcde " enables Next at trimmed
                    // length 5 but is stopped here by its space.
                    if (!mPassWord.contains(" ")) {
                            if (mPassWord.matches(matcher)) {
                                    CompanyEstablishActivity.start(this, mPassWord, areaNum, phoneNum, mValidateCode);
                            } else {
                                // 只支持数字、字母（大小写不限）、下划线
                                Toast.makeText(this, getResources().getString(R.string.psw_only_support_num_latter_underline), Toast.LENGTH_SHORT).show();
                            }

                    } else {
                        Toast.makeText(this, getResources().getString(R.string.psw_not_support_space), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {

                Toast.makeText(this, getResources().getString(R.string.otp_is_null), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void openOrCloseEye() {
        if (!isOpenEye) {
            // The image and the flag are set before the toggle, so the first click applies the
            // visible method and open_eye, then sets the flag to true.
            etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ivEye.setImageResource(R.drawable.open_eye);
        } else {
            etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ivEye.setImageResource(R.drawable.close_eye);
        }
        isOpenEye = !isOpenEye;
        // Requests a redraw so the new transformation shows.
        etPsw.postInvalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press right of width minus right padding minus the icon's intrinsic width clears the
        // field, and that fires the watcher, which hides the icon and eye and disables Next;
        // returning false lets the EditText handle the touch as well.
        Drawable drawable = etPsw.getCompoundDrawables()[2];
        //getCompoundDrawables();返回四个, 0为左边drawable, 1为上边, 2为右边, 3为下边。
        //如果没有就会返回null。
        if (drawable != null && event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > etPsw.getWidth()
                - etPsw.getPaddingRight() - drawable.getIntrinsicWidth()) {
            etPsw.setText("");
        }
        return false;
    }


    /**
     * Codes not listed here, such as 805 or 1111, fall to the unknown-error toast.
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
            default:
                //未知错误,请联系客服
                Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                break;
        }
    }

}
