/*
 * Lays out a bottom sheet dialog in code: a white vertical column with a row of three buttons
 * above the subclass's content view. Subclasses supply createContentView, and the dialog is given
 * a transparent window background, bottom gravity and full width when it is first created. Button
 * 1 dismisses the dialog by default, and the setters change the button texts, listeners, enabled
 * state and button 3's visibility.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garnonia.mo.client.R;

/**
 * Dialog that slides its content (createContentView) up from the bottom of the screen at full
 * width, under a bar of three buttons: button 1 (cancel) on the left, button 2 (a title, or an
 * action) in the middle, button 3 (hidden until setBtn3Visible) on the right.
 */
public abstract class PopBaseDialog extends Dialog {

    private final Button btn1;
    private final Button btn2;
    private final Button btn3;

    public PopBaseDialog(Context context) {
        super(context);
        // Must run before any content is set, which is why it sits in the constructor rather than
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        btn1 = newButton(context);
        btn1.setText(R.string.cancel);
        // This is the default cancel action. setBtn1ClickListener replaces it, so a replacement
        // listener has to dismiss the dialog itself if the dialog should close.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn2 = newButton(context);
        btn3 = newButton(context);
        btn3.setVisibility(View.GONE);
    }

    private static Button newButton(Context context) {
        Button button = new Button(context);
        // Zero width with weight 1 makes the visible buttons share the bar equally: halves while
        // button 3 is gone, thirds once it shows.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public abstract View createContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(getContext());
        bar.addView(btn1);
        bar.addView(btn2);
        bar.addView(btn3);
        root.addView(bar);
        // createContentView is called here, on first show, after the subclass constructor has
        // finished, so a subclass may build its view in that constructor.
        root.addView(createContentView());
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background leaves only the white root visible. The width is
            // set after setContentView so that the sheet spans the screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    public void setBtn1ClickListener(View.OnClickListener listener) {
        btn1.setOnClickListener(listener);
    }

    public void setBtn3ClickListener(View.OnClickListener listener) {
        btn3.setOnClickListener(listener);
    }

    public void setBtn2Text(String text) {
        btn2.setText(text);
    }

    public void setBtn3Text(String text) {
        btn3.setText(text);
    }

    public void setBtn1Enable(boolean enable) {
        btn1.setEnabled(enable);
    }

    public void setBtn2Enable(boolean enable) {
        btn2.setEnabled(enable);
    }

    public void setBtn3Enable(boolean enable) {
        btn3.setEnabled(enable);
    }

    public void setBtn3Visible(boolean visible) {
        btn3.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
