/*
 * Service that asks MdmServiceWorker to contact the web server each time it is started, but only
 * when a network is available. Exceptions from that request are caught and printed, so a failed
 * request leaves the service running. init sets up a Timer that runs the same task at once and
 * then every ConfigParameter.DELAY ms.
 */
package com.lansalix.pingan.mdm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lansalix.pingan.mdm.logic.base.ConfigParameter;
import com.lansalix.pingan.mdm.logic.business.MdmServiceWorker;
import com.lansalix.pingan.mdm.util.HttpConnectionUtil;
import com.lansalix.pingan.mdm.util.UtilLog;

import java.util.Timer;
import java.util.TimerTask;

public class SafetyService extends Service {
    public static final String SERVICENAME = "com.lansalix.pingan.mdm.SafetyService";

    private Timer timer;
    private TimerTask task;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void init() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                loadTask();
            }
        };
        // Timer tasks run on the Timer's own background thread, not on the main thread.
        timer.schedule(task, 0, ConfigParameter.DELAY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service callbacks run on the main thread, so this request runs synchronously there on
        // every start. The base return value asks the system to recreate the service if it is
        // killed.
        loadTask();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service is only started.
        return null;
    }

    private void loadTask() {
        try {
            if(HttpConnectionUtil.isNetworkAvailable(SafetyService.this)) {
                MdmServiceWorker.getInstance(SafetyService.this).requestWebServer(SafetyService.this);
            } else {
                UtilLog.i("loadTask network is failed.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
