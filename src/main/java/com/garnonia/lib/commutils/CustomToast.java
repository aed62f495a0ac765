/*
 * Singleton that shows centered toasts: one built around a reusable TextView with white text for
 * messages, and one for views the caller supplies. The showSafeToast variants call showToast
 * directly when the current thread is named "main", and otherwise post that call through
 * Activity.runOnUiThread. Each toast object, and the text view, is created on first use and then
 * reused, so a new message replaces the text shown by the same toast.
 */
package com.garnonia.lib.commutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.mo.client.R;

public enum CustomToast {
    INSTANCE;

    private Toast mTxtToast;
    private Toast mViewToast;

    private TextView textView;

    /**
     * The thread is recognised by its name, not by its Looper.
     */
    public void showSafeToast(final Activity activity, final String message, final int time) {
        if ("main".equalsIgnoreCase(Thread.currentThread().getName())) {
            showToast(activity, message, time);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, message, time);
            }
        });
    }

    public void showToast(Activity activity, String message, int time) {
        // The TextView is built once, from the application context, and kept afterwards.
        if (textView == null) {
            textView = generateTextview(activity.getApplicationContext());
        }
        // Duration and gravity are set only when this toast is first created, so time values
        // passed by later calls do not change the text toast.
        if (mTxtToast == null) {
            mTxtToast = new Toast(activity.getApplicationContext());
            mTxtToast.setGravity(Gravity.CENTER, 0, 0);
            mTxtToast.setDuration(time);
            mTxtToast.setView(textView);
        }
        textView.setText(message);
        mTxtToast.show();
    }

    public void showSafeToast(final Activity activity, final View view, final int time) {
        if ("main".equalsIgnoreCase(Thread.currentThread().getName())) {
            showToast(activity, view, time);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, view, time);
            }
        });
    }

    public void showToast(Activity activity, View view, int time) {
        // The toast is created once. Each call sets the view and duration it passes, then
        // re-shows that same toast.
        if (mViewToast == null) {
            mViewToast = new Toast(activity);
            mViewToast.setGravity(Gravity.CENTER, 0, 0);
        }
        mViewToast.setDuration(time);
        mViewToast.setView(view);
        mViewToast.show();
    }

    /**
     * The view gets the common toast background and 15dp of padding on every side, converted to
     * pixels by CommDensityUtil.dip2px.
     */
    private TextView generateTextview(Context context) {
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.toast_custom_common_bg);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(CommDensityUtil.dip2px(context, 15), CommDensityUtil.dip2px(context, 15),
                CommDensityUtil.dip2px(context, 15), CommDensityUtil.dip2px(context, 15));
        return textView;
    }

}
