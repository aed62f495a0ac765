/*
 * Posts work either to the main looper or to one shared single-thread executor, so background
 * runnables run one at a time in the order they were submitted.
 */
package com.garnonia.mo.client.module.momycenter.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil
{
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();
    public static void runOnUiThread(Runnable runnable)
    {
        handler.post(runnable);
    }

    public static void runOnBackThread(Runnable runnable)
    {
        executorService.execute(runnable);
    }
}
