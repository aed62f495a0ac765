package com.lansalix.pingan.mdm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the periodic job to keep the MDM polling alive: it starts {@link SafetyService},
 * which runs one poll of the server, and stops itself.
 */
public class AliveService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(getApplicationContext(), SafetyService.class));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
