package com.garnonia.mo.client.commons.utils;

import android.os.Build;

public class BuildModelUtils {

    /**
     * Android 5.0 (API 21) JobScheduler can crash the app when a job is scheduled ("No such
     * service" for the app's own JobService after an update), so DaemonService uses AlarmManager
     * there.
     */
    public static boolean isJobCrashModel() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
    }
}
