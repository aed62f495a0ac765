/*
 * Triggers the device vibrator through three overloads: one checks the user's vibrate setting and
 * the system ring mode, one is gated by a flag from the caller, and one plays a timed pattern.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.garnonia.mo.client.module.momycenter.util.NotificationUtils;

/**
 * <p>
 * 添加震动工具类.
 * <br><br>
 */
public class ShockUtil {

    public static void Vibrate(Context context, long milliseconds) {
        // The vibrate preference defaults to true when it has never been saved.
        boolean isVibrate = (Boolean) SpfUtil.getValue(context, SpfUtil.getSetVibrate(), true);
        int mNoticeMode = NotificationUtils.getSystemRingMode(context);
        // 0 为静音模式
        if (isVibrate && (0 != mNoticeMode)) {
            // Vibrates only when the setting is on and the ring mode is not 0.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        }
    }

    public static void Vibrate(Context context, long milliseconds, boolean isNeedVibrate) {
        if (isNeedVibrate){
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        }
    }

    public static void Vibrate(final Activity activity, long[] pattern, boolean isRepeat) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index 1 restarts the pattern from its second element, so the leading delay plays
        // only once; -1 plays the whole pattern once, and a repeating pattern runs until the
        // vibrator is cancelled.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
