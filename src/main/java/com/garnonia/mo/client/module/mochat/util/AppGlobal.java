/*
 * Holds process-wide static state: an application Context that setApplicationContext stores and
 * getApplicationContext returns, and a record count that starts at zero until set.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;

public class AppGlobal {
    private static Context mApplicationContext;

    public static void setApplicationContext(Context context) {
        mApplicationContext = context;
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    private static int mDBRecordCount = 0;

    public static void setDBRecordCount(int value) {
        mDBRecordCount = value;
    }

    public static int getDBRecordCount() {
        return mDBRecordCount;
    }
}
