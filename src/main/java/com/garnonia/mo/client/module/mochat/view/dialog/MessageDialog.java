/*
 * Builds the message dialog's body in code, a vertical layout with a 15sp dark grey text above a
 * hidden input line, and hands it to the base dialog through createContentView. The constructor
 * starts every dialog with the OK button only, and the style setters switch the cancel button and
 * its divider on or off.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog of DialogFactory: a text, an optional input line, and one (OK) or two
 * (cancel, OK) buttons.
 */
public class MessageDialog extends ABaseDialog {

    private LinearLayout mContentView;
    private TextView mMessageView;
    private EditText mEditText;

    public MessageDialog(Context context) {
        super(context);
        mContentView = new LinearLayout(context);
        mContentView.setOrientation(LinearLayout.VERTICAL);
        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setTextColor(Color.DKGRAY);
        mContentView.addView(mMessageView);
        mEditText = new EditText(context);
        // The input line stays gone until setEditTextVisible(true) is called, as editDiaglog does.
        mEditText.setVisibility(View.GONE);
        mContentView.addView(mEditText);
        // Every new dialog starts with only the OK button; DialogFactory calls setTwoBtnStyle to
        // add cancel.
        setSingleBtnStyle();
    }

    @Override
    public View createContentView() {
        // Returns the layout built in the constructor, so a message or hint set before show is
        // already in it.
        return mContentView;
    }

    public void setMessage(CharSequence message) {
        mMessageView.setText(message);
    }

    public void setEditTextVisible(boolean visible) {
        mEditText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Back and outside touches leave the dialog open (true) or close it (false).
     */
    public void setCanNotCancel(boolean canNotCancel) {
        setCancelable(!canNotCancel);
        setCanceledOnTouchOutside(!canNotCancel);
    }

    /**
     * Cancel and OK.
     */
    public void setTwoBtnStyle() {
        setBtn1Visible(true);
        setBtn2Visible(true);
        setVerticalLine1Visible(true);
    }

    /**
     * OK only.
     */
    public void setSingleBtnStyle() {
        setBtn1Visible(false);
        setBtn2Visible(true);
        setVerticalLine1Visible(false);
    }
}
