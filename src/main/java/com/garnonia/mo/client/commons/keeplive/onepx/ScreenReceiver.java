package com.garnonia.mo.client.commons.keeplive.onepx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.server.PAIMRemoteService;

/**
 * Screen off, screen on and unlock broadcasts, registered by DaemonService. Each one pings the IM
 * service, so the connection is checked again when the device sleeps or wakes.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private static final String TAG = ScreenReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PALog.d(TAG, "onReceive:" + action);
        if (Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_SCREEN_ON.equals(action)
                || Intent.ACTION_USER_PRESENT.equals(action)) {
            // Same start intent as DaemonService.startRemoteService.
            Intent serviceImIntent = new Intent(context, PAIMRemoteService.class);
            serviceImIntent.putExtra("type", 0);
            serviceImIntent.setAction("startPing");
            try {
                context.startService(serviceImIntent);
            } catch (Exception e) {
                // Background start limits can refuse the start; the next broadcast tries again.
                PALog.e(TAG, "startService:" + e);
            }
        }
    }
}
