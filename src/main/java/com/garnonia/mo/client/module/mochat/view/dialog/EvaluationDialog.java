/*
 * Round dialog with an evaluation layout and two blue buttons, join on the left and refuse on the
 * right. It also has a close icon, which calls an optional close listener and then dismisses the
 * dialog.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garnonia.mo.client.R;

public class EvaluationDialog extends RoundBaseDialog {

    private View.OnClickListener closeListener;
    /**
     * Field initialisers run after super(context) returns, so getContext() is already set when
     * this layout is inflated.
     */
    private View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_evaluation_layout, null);

    public EvaluationDialog(Context context) {
        super(context);
        setRighText(context.getResources().getString(R.string.wallet_evaluation_refuse), R.color.color_0076FF);
        setLeftText(context.getResources().getString(R.string.wallet_evaluation_join), R.color.color_0076FF);
        contentView.findViewById(R.id.im_btn_close).setOnClickListener(this);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own buttons first. Only the close icon gets extra handling
        // here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.im_btn_close:
                // With no listener set, the close icon only dismisses the dialog.
                if (closeListener != null) {
                    closeListener.onClick(view);
                }
                dismiss();
                break;
        }
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

}
