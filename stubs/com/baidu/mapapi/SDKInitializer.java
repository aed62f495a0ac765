// Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer): keeps the
// application context, which the geocoder stand-in hands to Android's Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
