package com.garnonia.lib.androidtools.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Screen and package helpers.
 */
public class Utils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Scales a length taken from a design of the given width to this screen's width:
     * 28 on a 1080 design gives 28 on a 1080-pixel screen and 21 on a 810-pixel one.
     */
    public static int calcOfProportionWidth(Context context, int designWidth, int designValue) {
        return Math.round((float) designValue * getScreenWidth(context) / designWidth);
    }

    /** The app's version name, or "" when the package cannot be read. */
    public static String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
