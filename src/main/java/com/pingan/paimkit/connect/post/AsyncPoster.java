/*
 * Hands each enqueued message to PAConnectManager.invokeSubscriber on the manager's executor, one
 * task per message, so deliveries may run in parallel and out of order.
 */
package com.pingan.paimkit.connect.post;

import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.core.bean.PackageEventMessage;

/**
 * Delivers each message on its own pool thread.
 */
public class AsyncPoster implements Runnable {

    private final PendingPost.Queue queue;
    private final PAConnectManager connectManager;

    public AsyncPoster(PAConnectManager connectManager) {
        this.connectManager = connectManager;
        queue = new PendingPost.Queue();
    }

    public void enqueue(PackageEventMessage message) {
        PendingPost pendingPost = PendingPost.obtainPendingPost(message);
        queue.enqueue(pendingPost);
        // One run is scheduled for each post added, so each run finds a post to take, though not
        // necessarily the one its own call added.
        connectManager.getExecutorService().execute(this);
    }

    @Override
    public void run() {
        PendingPost pendingPost = queue.poll();
        if (pendingPost == null) {
            throw new IllegalStateException("No pending post available");
        }
        connectManager.invokeSubscriber(pendingPost);
    }
}
