/*
 * Tells whether a given activity class is at the top of the front task, as reported by
 * ActivityManager.
 */
package com.garnonia.mo.client.commons.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class PackageUtils {

    /**
     * Whether the activity with this class name is on top of the front task.
     */
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || className == null) {
            return false;
        }
        // Asks for only the front task. Since Android 5.0 this call reports just the caller's own
        // tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // Compares the full class name exactly, so a simple name never matches.
        return top != null && className.equals(top.getClassName());
    }
}
