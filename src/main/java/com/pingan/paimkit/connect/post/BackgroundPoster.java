/*
 * Delivers messages to PAConnectManager.invokeSubscriber in arrival order from one executor task
 * at a time. The task waits up to a second for more posts before it ends, and the next enqueue
 * starts a new task.
 */
package com.pingan.paimkit.connect.post;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.core.bean.PackageEventMessage;

/**
 * Delivers the messages one after another on a single background thread.
 */
public final class BackgroundPoster implements Runnable {

    private final PendingPost.Queue queue;
    private final PAConnectManager connectManager;

    /**
     * True while a run loop is scheduled or working; enqueue reads and sets it under the lock,
     * which keeps a second loop from starting.
     */
    private volatile boolean executorRunning;

    public BackgroundPoster(PAConnectManager connectManager) {
        this.connectManager = connectManager;
        queue = new PendingPost.Queue();
    }

    public void enqueue(PackageEventMessage message) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(message);
        synchronized (this) {
            queue.enqueue(pendingPost);
            if (!executorRunning) {
                executorRunning = true;
                connectManager.getExecutorService().execute(this);
            }
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                PendingPost pendingPost = queue.poll(1000);
                if (pendingPost == null) {
                    // Polling again under the lock that enqueue holds closes the gap where a post
                    // arrives after the timed poll came back empty; without it, that post would
                    // wait until some later enqueue.
                    synchronized (this) {
                        // Check again, this time in synchronized
                        pendingPost = queue.poll();
                        if (pendingPost == null) {
                            executorRunning = false;
                            return;
                        }
                    }
                }
                connectManager.invokeSubscriber(pendingPost);
            }
        } catch (InterruptedException e) {
            PALog.w("BackgroundPoster", Thread.currentThread().getName() + " was interruppted");
        } finally {
            executorRunning = false;
        }
    }
}
