/*
 * Wraps a message as a node of a singly linked first-in first-out queue and recycles nodes through
 * one shared static pool. obtainPendingPost takes a node from the pool or creates one, and
 * releasePendingPost clears a node and returns it to the pool, which holds at most 10000.
 */
package com.pingan.paimkit.connect.post;

import com.pingan.paimkit.core.bean.PackageEventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A message waiting in a poster's queue. Released posts are pooled and handed out again.
 */
public final class PendingPost {

    private static final List<PendingPost> pendingPostPool = new ArrayList<PendingPost>();

    public PackageEventMessage subscription;

    PendingPost next;

    private PendingPost(PackageEventMessage subscription) {
        this.subscription = subscription;
    }

    static PendingPost obtainPendingPost(PackageEventMessage subscription) {
        synchronized (pendingPostPool) {
            int size = pendingPostPool.size();
            if (size > 0) {
                // Taking from the end of the list avoids shifting the rest of the ArrayList.
                PendingPost pendingPost = pendingPostPool.remove(size - 1);
                pendingPost.subscription = subscription;
                pendingPost.next = null;
                return pendingPost;
            }
        }
        return new PendingPost(subscription);
    }

    public static void releasePendingPost(PendingPost pendingPost) {
        // Clearing the message before pooling keeps idle nodes from holding on to delivered
        // messages.
        pendingPost.subscription = null;
        pendingPost.next = null;
        synchronized (pendingPostPool) {
            // Don't let the pool grow indefinitely
            if (pendingPostPool.size() < 10000) {
                pendingPostPool.add(pendingPost);
            }
        }
    }

    /**
     * First-in first-out queue of pending posts.
     */
    static final class Queue {
        private PendingPost head;
        private PendingPost tail;

        synchronized void enqueue(PendingPost pendingPost) {
            if (tail != null) {
                tail.next = pendingPost;
                tail = pendingPost;
            } else {
                head = tail = pendingPost;
            }
            // Wakes a thread blocked in the timed poll so it takes the new post at once instead of
            // waiting out its timeout.
            notifyAll();
        }

        synchronized PendingPost poll() {
            PendingPost pendingPost = head;
            if (head != null) {
                head = head.next;
                if (head == null) {
                    tail = null;
                }
            }
            return pendingPost;
        }

        synchronized PendingPost poll(int maxMillisToWait) throws InterruptedException {
            // Waits at most once, so it can return null after the timeout or an early wake-up;
            // callers have to handle null.
            if (head == null) {
                wait(maxMillisToWait);
            }
            return poll();
        }
    }
}
