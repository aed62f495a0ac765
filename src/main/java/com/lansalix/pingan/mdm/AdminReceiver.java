/*
 * Receives the system's device-admin enable and disable callbacks and logs each one. On disable it
 * also calls MDMUtils.onRemoveActivate.
 */
package com.lansalix.pingan.mdm;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.lansalix.pingan.mdm.util.MDMUtils;
import com.lansalix.pingan.mdm.util.UtilLog;

/**
 * The device-admin component the MDM policies (lock, wipe, password, camera) act through.
 */
public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        UtilLog.i("device admin enabled");
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        UtilLog.i("device admin disabled");
        // Runs after the log line and is given neither the context nor the intent.
        MDMUtils.onRemoveActivate();
    }
}
