/*
 * Builds and cancels the app's status-bar notifications through one process-wide instance that
 * wraps NotificationManagerCompat over the application context. Callers obtain it with
 * getInstance. They then either post the login notification, built by getLoginNotification and
 * identified by getLoginNotificationId, or start from createBaseNotificationBuilder, which applies
 * common styling. That builder throttles vibration using lastMessageNotifyTime, state shared by
 * every caller of the singleton.
 */
package com.garnonia.mo.client.module.main;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.util.ShockUtil;

public class NotificationController {

    private final static String TAG = NotificationController.class.getSimpleName();

    /**
     * Minimum gap between two vibrations triggered from createBaseNotificationBuilder: 15 * 1000 =
     * 15000 ms.
     */
    private static final long MIN_SOUND_INTERVAL_MS = 15 * 1000;

    private final Context context;

    private final NotificationManagerCompat nm;

    /**
     * Time in ms of the last vibration; it starts at 0, so the first call that asks for sound
     * vibrates.
     */
    private long lastMessageNotifyTime;

    // 单例
    private static NotificationController sInstance;
    /**
     * Every ID base has its low 28 bits zero and a different top four bits, e.g. 1 << 29 is
     * 0x20000000 and 7 << 28 is 0x70000000, so no two bases coincide.
     */
    private static final int NOTIFICATION_ID_BASE_MESSAGE = 1 << 29;   // 消息
    private static final int NOTIFICATION_ID_BASE_MO_CORE = 7 << 28;
    private static final int NOTIFICATION_ID_BASE_KICKED = 1 << 28;    // 踢出
    private static final int NOTIFICATION_ID_BASE_CAIKU = 1 << 30;

    private static final int NOTIFICATION_ID_BASE_EOA = 3 << 28;
    private static final int NOTIFICATION_ID_BASE_HR = 5 << 28;
    private static final int NOTIFICATION_ID_BASE_HR_BOSS = 6 << 28;
    /**
     * As an int, 0x80000000 is Integer.MIN_VALUE, the only negative base.
     */
    private static final int NOTIFICATION_ID_BASE_SDB_AMS = 0x80000000;

    /**
     * Defaults to true; this class only stores it and hands it back.
     */
    private boolean showRedPointTip = true;

    /**
     * Synchronized so that concurrent first calls create a single instance. Only the application
     * context is kept, so the singleton never holds an Activity, and later calls ignore their
     * context argument.
     */
    public static synchronized NotificationController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotificationController(context.getApplicationContext());
        }
        return sInstance;
    }

    private NotificationController(Context context) {
        //做了Application Context
        this.context = context.getApplicationContext();
        nm = NotificationManagerCompat.from(context);
    }

    public void cancelAll() {
        nm.cancelAll();
    }

    public boolean isShowRedPointTip() {
        return showRedPointTip;
    }

    public void setShowRedPointTip(boolean showRedPointTip) {
        this.showRedPointTip = showRedPointTip;
    }

    public void cancelMessageNotification() {
    }

    /**
     * 获取消息通知ID
     */
    public int getMessageNotificationId() {
        // Message notifications use the base value itself, 1 << 29 = 536870912.
        return NOTIFICATION_ID_BASE_MESSAGE;
    }

    /**
     * 取消登录提示
     */
    public void cancelLoginNotification() {
        // Clears the login notification only if it was posted under the same ID that
        // getLoginNotificationId returns.
        nm.cancel(getLoginNotificationId());
    }

    /**
     * 获取登陆通知ID
     * <p/>
     * 登录提示跟随R.drawable.ic_launcher_pingan
     */
    public int getLoginNotificationId() {
        // The icon's resource ID doubles as the notification ID, so the two must stay in step.
        return R.drawable.ic_launcher_pingan;
    }

    public Notification getLoginNotification(String name) {
        // With request code 0 and flags 0, an existing matching PendingIntent is returned as it is
        // and keeps its original extras.
        PendingIntent clickIntent = PendingIntent.getActivity(context, 0, MainActivity.getLoginNofityIntent(context), 0);
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.login_mo_login_notification_tip, name));
        builder.setSmallIcon(R.drawable.ic_launcher_pingan);
        builder.setContentIntent(clickIntent);
        return builder.getNotification();
    }

    /**
     * Returns a builder with the shared settings; the caller adds anything specific, then builds
     * and posts it. If needSound is set and at least 15 s have passed since the last vibration, it
     * vibrates for 500 ms at once and records the time. For example, calls at 0 s, 10 s and 16 s
     * vibrate at 0 s and 16 s only.
     */
    NotificationCompat.Builder createBaseNotificationBuilder(String tickerText, CharSequence title, String content, PendingIntent clickIntent, boolean needSound, boolean ongoing, boolean lmportant, boolean ignoreMessage, PendingIntent deleteIntent, int iconResId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // An iconResId of 0 falls back to the launcher icon.
        builder.setSmallIcon(iconResId == 0 ?
                R.drawable.ic_launcher_pingan : iconResId)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setLights(Color.GREEN, 300, 300);
        builder.setTicker(tickerText);
        builder.setContentText(content);
        builder.setContentIntent(clickIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // An empty pattern gives the notification itself no vibration; the only vibration comes
        // from the throttled ShockUtil call below.
        builder.setVibrate(new long[0]);
        long now = System.currentTimeMillis();
        if (needSound && now - lastMessageNotifyTime >= MIN_SOUND_INTERVAL_MS) {
            lastMessageNotifyTime = now;
            //震动半秒
            ShockUtil.Vibrate(context, 500);
        }
        // Ongoing notifications stay until cancelled in code; all others disappear when tapped.
        builder.setOngoing(ongoing);
        builder.setAutoCancel(!ongoing);
        if (deleteIntent != null) {
            builder.setDeleteIntent(deleteIntent);
        }
        return builder;
    }

}
