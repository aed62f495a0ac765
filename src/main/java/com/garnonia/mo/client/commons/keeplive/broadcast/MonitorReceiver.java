package com.garnonia.mo.client.commons.keeplive.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnonia.mo.client.commons.keeplive.PowerManager;
import com.garnonia.mo.client.commons.keeplive.foreground.DaemonService;

public class MonitorReceiver extends BroadcastReceiver {

    private static final String TAG = "MonitorReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 低电模式下不启动
        if (PowerManager.getPowerManager().isLowPowerMode()) {
            return;
        }
        // 由广播去启动Service
        Intent service = new Intent(context, DaemonService.class);
        // The intent's content is ignored. Outside low-power mode every broadcast routed here
        // starts the daemon, which then decides whether to stay.
        context.startService(service);
    }
}
