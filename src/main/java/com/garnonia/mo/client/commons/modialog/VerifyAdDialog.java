/*
 * A password-entry dialog on ABaseDialog. The constructor inflates dialog_verify_ad once, and
 * createContentView hands that view to the base class. A TextWatcher shows the clear button and
 * drops any input error while text is present, and the clear button empties the field. When
 * canNotCancel is true, onKeyDown swallows the back and search keys. Callers read the entry
 * through getVerifyPassword or geteditText.
 */
package com.garnonia.mo.client.commons.modialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.ABaseDialog;

/**
 * 类描述：验证登录密码
 */
public class VerifyAdDialog extends ABaseDialog implements TextWatcher {


    /**
     * Built once in the constructor and returned as-is each time createContentView is called.
     */
    private View contentView;
    private TextView tvMessage;
    private boolean canNotCancel;
    private EditText verifyEdit;
    private TextView hintView;
    private DialogInterface.OnClickListener clickListener;
    private ImageButton deleteButton;
    public static final int BUTTON_OTHER = -10;

    public VerifyAdDialog(Context context, boolean canNotCancel) {
        super(context);
        // With a null parent, the root's layout params are ignored until the base class attaches
        // the view.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_verify_ad, null);
        tvMessage = (TextView) contentView.findViewById(R.id.tv_message);
        verifyEdit = (EditText) contentView.findViewById(R.id.verify_psw_edit);
        this.canNotCancel = canNotCancel;
        hintView = (TextView) contentView.findViewById(R.id.message_hint);
        deleteButton = (ImageButton) contentView.findViewById(R.id.psw_delete);
        // The guards keep construction from failing if these ids are absent. The getters and
        // setters below still expect verifyEdit to exist.
        if (deleteButton != null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, VerifyAdDialog.class);
                    // An empty field triggers afterTextChanged, which then hides this button.
                    verifyEdit.setText(null);
                }
            });
        }
        if (verifyEdit != null) {
            verifyEdit.addTextChangedListener(this);
        }

    }

    public void showMessageHintView(boolean show) {
        UiUtilities.setVisibilitySafe(hintView, show ? View.VISIBLE : View.GONE);
    }

    public String getVerifyPassword() {
        return verifyEdit.getText().toString();
    }

    public void setError(String error) {
        verifyEdit.setError(error);
    }

    @Override
    public View createContentView() {
        return contentView;
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing clears any earlier setError message. Emptying the field only hides the clear
        // button and leaves errors alone.
        if (s != null && s.length() > 0) {
            UiUtilities.setVisibilitySafe(deleteButton, View.VISIBLE);
            verifyEdit.setError(null);
        } else {
            UiUtilities.setVisibilitySafe(deleteButton, View.GONE);
        }
    }

    public void setCanNotCancel(boolean canNotCancel) {
        this.canNotCancel = canNotCancel;
    }

    /**
     * Returning true consumes the key, so the dialog stays open. Every other case gets the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 不可取消时拦截返回键和搜索键
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH)
                && canNotCancel) {
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Shows buttons 1 and 2 with the divider between them, and hides buttons 3 and 4.
     */
    public void setTwoBtnStyle() {
        super.setBtn1Visible(true);
        super.setBtn2Visible(true);
        super.setBtn3Visible(false);
        super.setBtn4Visible(false);
        super.setVerticalLine1Visible(true);
    }

    public void setEditTextVisible(boolean bool) {
        if (bool) {
            verifyEdit.setVisibility(View.VISIBLE);
        } else {
            verifyEdit.setVisibility(View.GONE);
        }
    }

    /**
     * Passing false leaves the current transformation in place; it does not switch back to plain
     * text.
     */
    public void setEditPassword(boolean bool) {
        if (bool) {
            verifyEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Gives the same result as getVerifyPassword.
     */
    public String geteditText() {
        String result = verifyEdit.getText().toString();
        return result;
    }
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void setTitle(int txId) {
        super.setTitle(txId);
    }

    /**
     * Replaces every existing filter with one length cap. With max 6, typed or pasted text past
     * six characters is cut off.
     */
    public void setEditTextLength(int max) {
        verifyEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public EditText getEditText() {
        return verifyEdit;
    }
}
