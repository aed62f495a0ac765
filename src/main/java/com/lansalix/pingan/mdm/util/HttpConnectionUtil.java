/*
 * Reports whether the device has an active, connected network, as a check before polling.
 */
package com.lansalix.pingan.mdm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the MDM polling.
 */
public class HttpConnectionUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Without a connectivity service or an active network the answer is false.
        return info != null && info.isConnected();
    }
}
