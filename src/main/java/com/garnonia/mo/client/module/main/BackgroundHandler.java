package com.garnonia.mo.client.module.main;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared pool for the app's short background jobs (image decoding, QR scanning, small HTTP
 * calls). Its threads run at background priority so they do not slow the UI.
 */
public class BackgroundHandler {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(final Runnable r) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    r.run();
                }
            }, "BackgroundHandler #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    private BackgroundHandler() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
