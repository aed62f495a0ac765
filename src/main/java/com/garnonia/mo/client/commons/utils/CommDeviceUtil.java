/*
 * Supplies device and app identifiers: getDeviceId keeps the first id from DeviceUtil in a static
 * field for the rest of the process, and getClientVersion reads versionName from the package
 * manager, defaulting to "1.0.0".
 */
package com.garnonia.mo.client.commons.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pingan.core.im.utils.DeviceUtil;

import java.io.IOException;

public class CommDeviceUtil {
    private static final String LOG_TAG = CommDeviceUtil.class.getSimpleName();
    
    private static String sDeviceId = null;
    
    public static synchronized String getDeviceId(Context context) throws IOException {
        // A null from DeviceUtil is not cached, so the lookup repeats on the next call.
        if (null == sDeviceId) {
            sDeviceId = DeviceUtil.getDeviceId(context);
        }
        return sDeviceId;
    }

    public static String getClientVersion(Context context) {
        String clientVersion = "1.0.0";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            clientVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return clientVersion;
    }
}
