// Stand-in for zxy Recovery's preferences helper (com.zxy.recovery.tools.SharedPreferencesCompat):
// string values in a named SharedPreferences file.
package com.zxy.recovery.tools;

import android.content.Context;

public class SharedPreferencesCompat {
    public static void put(Context context, String name, String key, String value) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String get(Context context, String name, String key, String defValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
