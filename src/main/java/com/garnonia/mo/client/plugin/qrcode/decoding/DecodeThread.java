package com.garnonia.mo.client.plugin.qrcode.decoding;

import android.os.Handler;
import android.os.Looper;

import com.garnonia.mo.client.plugin.qrcode.activity.CaptureActivity;

import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：runs the DecodeHandler's looper, so frames are decoded off the main thread.
 */
public final class DecodeThread extends Thread {
    private final CaptureActivity activity;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(CaptureActivity activity) {
        this.activity = activity;
    }

    /**
     * Waits until the thread has created its handler.
     */
    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(activity);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
