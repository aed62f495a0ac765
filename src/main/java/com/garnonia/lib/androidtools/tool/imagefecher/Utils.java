/*
 * Reports whether the running platform is API level 11 (Honeycomb) or newer.
 */
package com.garnonia.lib.androidtools.tool.imagefecher;

import android.os.Build;

/**
 * Platform version checks.
 */
public class Utils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
