/*
 * A verification dialog built from dialog_verify. It has a title, message, hint, a password field
 * with a clear button, an ok button, a cancel view and a voice-verify link. Clicks on ok, cancel
 * and the link all go to onClick, which maps them to a which code for the registered listener.
 * Only cancel dismisses the dialog, so the caller handles ok, for example by checking
 * getVerifyPassword and calling setError or dismiss. A TextWatcher shows the clear button and
 * drops errors while the field has text.
 */
package com.garnonia.mo.client.commons.modialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

@Instrumented
public class VerifyDialog extends Dialog implements TextWatcher,
        View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView HintView;
    private EditText verifyEdit;
    private TextView verifyView;
    private Button positiveButton;
    private DialogInterface.OnClickListener clickListener;
    private ImageButton deleteButton;
    private View cancelView;
    private View editContainer;
    /**
     * Reported for the voice link. It is distinct from DialogInterface's BUTTON_POSITIVE (-1),
     * BUTTON_NEGATIVE (-2) and BUTTON_NEUTRAL (-3).
     */
    public static final int BUTTON_OTHER = -10;
    /**
     * The window title is hidden by default here, unlike CommonDialog's one-argument constructor.
     */
    public VerifyDialog(Context context) {
        this(context, true);
    }

    public VerifyDialog(Context context, boolean noTitle) {
        super(context, R.style.AppTheme_Dialog);
        // requestFeature must come before setContentView.
        if (noTitle) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_verify);
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.message);
        HintView = (TextView) findViewById(R.id.message_hint);
        verifyEdit = (EditText) findViewById(R.id.verify_psw_edit);
        verifyEdit.addTextChangedListener(this);
        deleteButton = (ImageButton) findViewById(R.id.psw_delete);
        // Emptying the field fires afterTextChanged, which hides this button.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, VerifyDialog.class);
                verifyEdit.setText(null);
            }
        });
        positiveButton = (Button) findViewById(R.id.ok);
        positiveButton.setOnClickListener(this);
        cancelView = findViewById(R.id.cancel);
        cancelView.setOnClickListener(this);
        verifyView = (TextView) findViewById(R.id.voice_verify_id);
        verifyView.setOnClickListener(this);
        editContainer = findViewById(R.id.edit_container);
    }

    public void showCancelButton(boolean show) {
        UiUtilities.setVisibilitySafe(cancelView, show ? View.VISIBLE : View.GONE);
    }

    public void setPositiveText(int textResId) {
        positiveButton.setText(textResId);
    }

    public void setPositiveText(CharSequence text) {
        positiveButton.setText(text);
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setMessage(CharSequence text) {
        messageView.setText(text);
    }

    public void showMessageHintView(boolean show) {
        UiUtilities.setVisibilitySafe(HintView, show ? View.VISIBLE : View.GONE);
    }

    public String getVerifyPassword() {
        return verifyEdit.getText().toString();
    }

    public void setError(String error) {
        verifyEdit.setError(error);
    }

    /**
     * Shows or hides the whole edit_container at once.
     */
    public void showVerifyEdit(boolean show) {
        UiUtilities.setVisibilitySafe(editContainer, show ? View.VISIBLE : View.GONE);
    }

    public void showVerifyView(boolean show) {
        UiUtilities.setVisibilitySafe(verifyView, show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the layout's own title view, not the window title that Dialog.setTitle uses.
     */
    public void setCustomerTile(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // -1 equals DialogInterface.BUTTON_POSITIVE, so ok, which no case matches, is reported as
        // positive.
        int which = -1;
        CrashTrail.getInstance().onClickEventEnter(v, VerifyDialog.class);
        // With no listener set, no click does anything at all; even cancel does not dismiss.
        if (clickListener != null) {
            switch (v.getId()) {
                case R.id.voice_verify_id:
                    which = BUTTON_OTHER;
                    break;
                case R.id.cancel:
                    which = BUTTON_NEGATIVE;
                    // The dialog dismisses before the listener is called. Ok and the voice link
                    // leave it open.
                    dismiss();
                    break;
            }
            clickListener.onClick(this, which);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
		/* Nothing */
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
		/* Nothing */
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Same rule as VerifyAdDialog: text present shows the clear button and clears the error,
        // and an empty field only hides the button.
        if (s != null && s.length() > 0) {
            UiUtilities.setVisibilitySafe(deleteButton, View.VISIBLE);
            verifyEdit.setError(null);
        } else {
            UiUtilities.setVisibilitySafe(deleteButton, View.GONE);
        }
    }
}
