package com.garnonia.mo.client.module.momycenter.util;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 系统通知与铃声模式的查询
 */
public class NotificationUtils {

    /**
     * Whether the system lets this app post notifications (Settings > Apps > Notifications).
     */
    public static boolean isSystemNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * AudioManager.RINGER_MODE_SILENT (0), RINGER_MODE_VIBRATE (1) or RINGER_MODE_NORMAL (2);
     * normal when the audio service cannot be had.
     */
    public static int getSystemRingMode(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager == null ? AudioManager.RINGER_MODE_NORMAL : audioManager.getRingerMode();
    }
}
