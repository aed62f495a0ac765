/*
 * Small shared helpers: a blank-text check, dp-to-px rounding, screen width, dotted config keys
 * and a foreground test over the app's running processes.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 通用工具
 */
public class Tools {

    public static boolean isEmpty(String text) {
        // Whitespace-only text counts as empty, so "  " gives true.
        return text == null || text.trim().length() == 0;
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the cast rounds to nearest: 10 dip at density 2.75 is 27.5 + 0.5 = 28
        // px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Path of a value in a sectioned config reply, e.g. ("Application", "Android_LatestVersion")
     * → "Application.Android_LatestVersion".
     */
    public static String getKey(String section, String key) {
        return section + "." + key;
    }

    /**
     * One of this app's processes is in the foreground.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // No activity manager or no process list means not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The prefix match also counts the app's extra processes named like "package:remote".
            // Only the exact foreground importance counts, so a process that is merely visible
            // gives false.
            if (process.processName.startsWith(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
