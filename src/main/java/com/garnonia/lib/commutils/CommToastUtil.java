/*
 * Shows toasts through one static instance, cancelling the previous toast first so that only the
 * latest message stays on screen.
 */
package com.garnonia.lib.commutils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; one toast is reused so repeated messages replace each other.
 */
public class CommToastUtil {

    private static Toast sToast;

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int resId) {
        // context must not be null here, because the string is read before the null check in the
        // overload below.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        if (sToast != null) {
            sToast.cancel();
        }
        // Using the application context keeps the stored toast from holding an activity.
        sToast = Toast.makeText(context.getApplicationContext(), message, duration);
        sToast.show();
    }
}
