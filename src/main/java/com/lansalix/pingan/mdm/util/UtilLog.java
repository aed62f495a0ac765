/*
 * A thin wrapper over android.util.Log, gated by the shared ConfigParameter.isDebug flag, so every
 * method drops its message when the flag is false. setSwitch sets that flag for the whole process.
 * One-argument overloads log under the tag "mdm", and two-argument overloads use the caller's tag.
 */
package com.lansalix.pingan.mdm.util;

import android.util.Log;

import com.lansalix.pingan.mdm.logic.base.ConfigParameter;

/**
 * 打印日志类
 *
 */
public class UtilLog {

    private final static String TAG = "mdm";

    public static void setSwitch(boolean isLog) {
        // Writes the shared flag, so any other code that reads ConfigParameter.isDebug sees the
        // change too.
        ConfigParameter.isDebug = isLog;
    }

    public static boolean getSwitch() {
        return ConfigParameter.isDebug;
    }

    public static void i(String msg) {
        if (ConfigParameter.isDebug)
            Log.i(TAG, msg);
    }

    public static void i(String callName, String msg) {
        if (ConfigParameter.isDebug)
            Log.i(callName, msg);
    }

    public static void d(String msg) {
        if (ConfigParameter.isDebug)
            Log.d(TAG, msg);
    }

    public static void d(String callName, String msg) {
        if (ConfigParameter.isDebug)
            Log.d(callName, msg);
    }

    public static void v(String callName, String msg) {
        if (ConfigParameter.isDebug)
            Log.v(callName, msg);
    }

    public static void e(String callName, String erro) {
        if (ConfigParameter.isDebug)
            Log.e(callName, erro);
    }

    public static void e(String error) {
        if (ConfigParameter.isDebug)
            Log.e(TAG, error);
    }

    public static void w(String callName, String msg) {
        if (ConfigParameter.isDebug)
            Log.w(callName, msg);
    }
}
