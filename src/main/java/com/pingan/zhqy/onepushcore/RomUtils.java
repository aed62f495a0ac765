/*
 * Detects the phone's vendor system from Build.MANUFACTURER, Build.DISPLAY and vendor system
 * properties. Each check is a static method that shares no state with the others. A check passes
 * when either the maker name or the vendor property matches.
 */
package com.pingan.zhqy.onepushcore;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which vendor system the phone runs, to pick its push channel.
 */
public class RomUtils {

    public static boolean isHuaweiRom() {
        // A maker name containing "huawei" is enough even without the EMUI property, and a
        // property that cannot be read counts as absent.
        return manufacturerIs("huawei") || !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static boolean isMiuiRom() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isFlymeRom() {
        // Only the display string is checked, lowercased, so "Flyme OS" matches but the maker name
        // is never consulted.
        String display = Build.DISPLAY;
        return display != null && display.toLowerCase().contains("flyme");
    }

    public static boolean isOppoRom(Context context) {
        return manufacturerIs("oppo") || !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    public static boolean isVivo(Context context) {
        return manufacturerIs("vivo") || !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
    }

    /**
     * The match is on a substring of the lowercased maker name, so "HUAWEI" and "Huawei" both
     * match.
     */
    private static boolean manufacturerIs(String name) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(name);
    }

    /** The system property's value, or null when it cannot be read. */
    private static String getSystemProperty(String key) {
        // SystemProperties is reached by reflection because it is not public API. Any failure
        // returns null, and TextUtils.isEmpty treats that like an unset property.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
