/*
 * Keeps the process in the foreground with a minimum-importance notification for as long as the
 * service runs. Each start command builds the notification and calls startForeground. The service
 * refuses binding, and onDestroy removes the notification.
 */
package com.garnonia.mo.client.module.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.garnonia.mo.client.R;

/**
 * Runs in the foreground while MainActivity lives, so that systems which kill background
 * processes aggressively (started on Redmi Note devices) keep the app and its IM connection.
 */
public class UpPriorityService extends Service {

    private static final int NOTIFICATION_ID = 9511;

    private static final String CHANNEL_ID = "up_priority";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // From Android 8 a notification needs a channel, so one is created first. Creating a
        // channel whose id already exists does not add a second one, so repeated starts are
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher_pingan).setContentTitle(getString(R.string.app_name));
        startForeground(NOTIFICATION_ID, builder.build());
        // START_STICKY asks the system to recreate the service after killing it; onStartCommand
        // then runs again with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
