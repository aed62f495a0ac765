/*
 * Removes expired secret-chat messages for the logged-in user and reloads the conversation list
 * when any were removed. startAction sets an inexact repeating alarm whose PendingIntent starts
 * this service. Each start runs the cleanup on the BackgroundHandler pool and then stops that
 * start. stopAction cancels the same PendingIntent and stops the service.
 * DeleteExpiredMsgJobService calls the same static cleanup method.
 */
package com.garnonia.mo.client.module.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.DelOutOfMsgResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Before Android 5.0: an alarm starts this service every 15 minutes to remove the expired
 * messages of secret chats. Later versions use DeleteExpiredMsgJobService.
 */
public class DeleteExpiredMsgService extends Service {

    private static final String TAG = "DeleteExpiredMsg";

    /**
     * 15 x 60 x 1000 = 900000 ms.
     */
    private static final long INTERVAL = 15 * 60 * 1000;

    public static void startAction(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake a sleeping device, and the inexact repeat lets the system
        // batch alarms. The first run comes one interval after this call.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
                INTERVAL, getAlarmIntent(context));
    }

    public static void stopAction(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getAlarmIntent(context));
        // Also stops an instance that is still running, not just future alarms.
        context.stopService(new Intent(context, DeleteExpiredMsgService.class));
    }

    private static PendingIntent getAlarmIntent(Context context) {
        // The same request code and intent on both calls let stopAction's cancel match the alarm
        // set by startAction.
        return PendingIntent.getService(context, 0, new Intent(context, DeleteExpiredMsgService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes the logged-in user's expired messages; the conversation list reloads when some were
     * removed. Does nothing while no user is logged in.
     */
    static void deleteExpiredMsg() {
        String username = PMDataManager.getInstance().getUsername();
        if (TextUtils.isEmpty(username)) {
            return;
        }
        try {
            DelOutOfMsgResult result = ModuleChatUtils.deleteOutOfTimeMsg(username);
            if (result != null && result.isNeedRefresh()) {
                // Posted from a pool thread; subscribers get the event under their own thread
                // mode.
                EventBus.getDefault().post(new RefreshSessionListEvent());
            }
        } catch (Exception e) {
            // Failures are logged here so that a single bad run does not end the pool thread or
            // the job.
            PALog.e(TAG, "deleteExpiredMsg:" + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        BackgroundHandler.execute(new Runnable() {
            @Override
            public void run() {
                deleteExpiredMsg();
                // stopSelf(startId) stops the service only if no newer start has come in
                // meanwhile.
                stopSelf(startId);
            }
        });
        // If the process is killed, the service is not recreated; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
