/*
 * Shows text or a string resource as a centred Toast from any thread. Each call starts a
 * short-lived thread that posts the work to a Handler on the main looper. There the shared toast
 * is created on first use, then updated and shown again on later calls. Messages appear in the
 * order their posts reach the main queue.
 */
package com.garnonia.mo.client.module.moworkmain.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具类
 *
 */
public class ToastUtils {
    /**
     * Bound to the main looper, so Toast creation and show run on the UI thread whichever thread
     * calls showMessage.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Toast is reused, so a new message replaces the one on screen instead of queuing
     * behind it. It keeps the application Context from the first call for the life of the process.
     */
    private static Toast toast = null;

    public static void showMessage(final Context context, final String msg) {
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context context, final String msg, final int duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            try {
                                // Reusing the toast changes only text, duration and gravity;
                                // gravity is set again each time so the toast stays centred.
                                if (toast != null) {
                                    toast.setText(msg);
                                    toast.setDuration(duration);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                } else {
                                    toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                }
                                toast.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public static void showMessage(final Context context, final int resId) {
        showMessage(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context context, final int resId, final int duration) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (this) {
                            try {
                                if (toast != null) {
                                    // setText(resId) resolves the string through the toast's
                                    // stored context rather than the caller's.
                                    toast.setText(resId);
                                    toast.setDuration(duration);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                } else {
                                    toast = Toast.makeText(context.getApplicationContext(), resId, duration);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                }
                                toast.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
        }).start();
    }

}
