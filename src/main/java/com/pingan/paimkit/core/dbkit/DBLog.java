package com.pingan.paimkit.core.dbkit;

import com.pingan.core.im.log.PALog;

/**
 * Log of the database kit (tables created, columns defined); a null tag logs under "DB".
 */
public class DBLog {

    private static final String TAG = "DB";

    public static void v(String tag, String msg) {
        PALog.v(tag == null ? TAG : tag, msg);
    }

    public static void d(String tag, String msg) {
        PALog.d(tag == null ? TAG : tag, msg);
    }
}
