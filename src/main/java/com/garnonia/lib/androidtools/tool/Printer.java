package com.garnonia.lib.androidtools.tool;

import android.util.Log;

/**
 * Debug trace of the list and camera tools, written to the log under the tag "Printer".
 */
public class Printer {

    public static final Printer instance = new Printer();

    private static final String TAG = "Printer";

    private Printer() {
    }

    public void println(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
