package com.garnonia.mo.client.commons;

import android.util.Log;

public class Debug {
    /**
     * DEBUG for subscription, enabled by the MoSubscription log tag
     */
    public static final boolean isDebugSubscription() {
        // Turned on by setting this log tag to VERBOSE, as are the tag switches below.
        return Log.isLoggable("MoSubscription", Log.VERBOSE);
    }

    /**
     * DEBUG for BootActivity
     */
    public static boolean isDebugBootActivity() {
        return Log.isLoggable("MoBootActivity", Log.VERBOSE);
    }

    /**
     * DEBUG for contact tip
     */
    public static boolean isDebugShowContactBoot() {
        return Log.isLoggable("MoShowContactTip", Log.VERBOSE);
    }

    /**
     * DEBUG for MO Cookie
     */
    public static boolean isDebugCookie() {
        return Log.isLoggable("MoCookie", Log.VERBOSE);
    }

    /*
     * 调试webview的开关
     */
    public static boolean isDebugWebview() {
        // Unlike the switches above, this ignores log tags and always returns true.
        return true;
    }
}
