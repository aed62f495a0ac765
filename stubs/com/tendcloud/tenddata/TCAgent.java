// Stand-in for the TalkingData analytics agent (com.tendcloud.tenddata.TCAgent). No analytics
// collector is reachable from this build: events are written to the Android log instead, and
// uncaught exceptions are logged before the previous handler runs.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";
    private static boolean reportingExceptions;

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init app " + appId + " channel " + channelId);
    }

    public static synchronized void setReportUncaughtExceptions(boolean report) {
        if (!report || reportingExceptions) {
            return;
        }
        reportingExceptions = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                Log.e(TAG, "uncaught exception in " + thread.getName(), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> values) {
        Log.i(TAG, "event " + eventId + " label " + label + " " + values);
    }
}
