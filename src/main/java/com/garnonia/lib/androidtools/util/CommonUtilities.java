package com.garnonia.lib.androidtools.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the "javascript:" URLs that hand results back to the web pages, and device checks
 * the plugins answer with.
 */
public class CommonUtilities {

    public enum NetworkType {
        NONE, WIFI, MOBILE
    }

    /** "javascript:callback('a','b')": each argument quoted, URL-encoded first when encode is set. */
    public static String getFormatJscipt(String callback, boolean encode, String... args) {
        return getFormatJscipt(callback, encode, true, args);
    }

    /** As above; with quote false the arguments go in as JavaScript values (JSON, numbers). */
    public static String getFormatJscipt(String callback, boolean encode, boolean quote, String... args) {
        StringBuilder sb = new StringBuilder("javascript:").append(callback).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                String arg = args[i] == null ? "" : args[i];
                if (encode) {
                    arg = encode(arg);
                }
                if (quote) {
                    sb.append('\'').append(escape(arg)).append('\'');
                } else {
                    sb.append(arg);
                }
            }
        }
        return sb.append(')').toString();
    }

    /** The arguments unquoted, for JSON objects. */
    public static String getFormatJsciptQ(String callback, boolean encode, String... args) {
        return getFormatJscipt(callback, encode, false, args);
    }

    private static String escape(String arg) {
        return arg.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String encode(String arg) {
        try {
            return URLEncoder.encode(arg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return arg;
        }
    }

    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    /** True when location by GPS or by network is switched on. */
    public static boolean isOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
