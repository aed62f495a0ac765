// Stand-in for the zf iOS-style dialog (com.zf.iosdialog.widget.AlertDialog): a centred white
// card with a message and a row of buttons; a button runs its listener and closes the dialog.
package com.zf.iosdialog.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView msgView;
    private LinearLayout buttonRow;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(12 * density);
        card.setBackground(background);

        msgView = new TextView(context);
        msgView.setGravity(Gravity.CENTER);
        msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        msgView.setTextColor(Color.BLACK);
        msgView.setPadding(pad, pad * 3 / 2, pad, pad * 3 / 2);
        card.addView(msgView);

        View divider = new View(context);
        divider.setBackgroundColor(0xFFD5D5D5);
        card.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density / 2)));

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        card.addView(buttonRow);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(card, new ViewGroup.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return this;
    }

    public AlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgView.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF037BFF);
        int height = (int) (44 * context.getResources().getDisplayMetrics().density);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        buttonRow.addView(button, 0, new LinearLayout.LayoutParams(0, height, 1f));
        return this;
    }

    public void show() {
        dialog.show();
    }
}
