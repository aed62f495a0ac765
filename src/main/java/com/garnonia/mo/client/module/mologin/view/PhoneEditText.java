package com.garnonia.mo.client.module.mologin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号输入框。getPhoneText gives the number as typed (never null); the screens trim it and
 * reject inner spaces themselves.
 */
public class PhoneEditText extends EditText {

    public PhoneEditText(Context context) {
        super(context);
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getPhoneText() {
        return getText() == null ? "" : getText().toString();
    }
}
