/*
 * Checks the callback order and the threads of a MoAsyncTask run with executeParallel, and what a
 * cancel with interrupt through its Tracker does. Each test passes a Tracker to the task's
 * constructor, records the callbacks in a list and opens a latch from the last callback. The
 * result reaches the main thread as a posted message, so idleUntil runs Robolectric's paused main
 * looper until the latch opens.
 */
package com.garnonia.mo.client.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What a MoAsyncTask hands back to the main thread, and what a cancel through its Tracker does. */
@RunWith(RobolectricTestRunner.class)
public class MoAsyncTaskTest {

    /** Runs the main looper until the latch opens (the background work posts its result there). */
    private static void idleUntil(CountDownLatch latch) throws InterruptedException {
        // This polls instead of blocking on the latch, because the test runs on the main looper's
        // thread: a blocking await would never let the posted result run. The 10 ms sleep gives
        // the background thread time between pumps.
        long end = System.currentTimeMillis() + 5000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails with a message once the five seconds are used up, instead of going on with the
        // callbacks unrun.
        assertEquals("task did not finish", 0, latch.getCount());
    }

    @Test
    public void resultOfBackgroundWorkReachesOnSuccessOnTheMainThread() throws Exception {
        final List<String> calls = new ArrayList<String>();
        final Thread[] threads = new Thread[2];
        final CountDownLatch done = new CountDownLatch(1);
        MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
        new MoAsyncTask<String, Void, Integer>(tracker) {
            @Override
            protected void onPreExecute() {
                calls.add("pre");
            }

            @Override
            protected Integer doInBackground(String... params) {
                threads[0] = Thread.currentThread();
                calls.add("background");
                // The length of "four", so onSuccess must receive 4.
                return params[0].length();
            }

            @Override
            protected void onSuccess(Integer result) {
                threads[1] = Thread.currentThread();
                calls.add("success " + result);
                done.countDown();
            }

            @Override
            protected void onCancelled(Integer result) {
                calls.add("cancelled");
            }
        }.executeParallel("four");
        idleUntil(done);

        assertEquals("[pre, background, success 4]", calls.toString());
        // The background work must run off the main thread, and onSuccess must run on it.
        assertFalse(threads[0] == Looper.getMainLooper().getThread());
        assertSame(Looper.getMainLooper().getThread(), threads[1]);
    }

    @Test
    public void tasksCancelledThroughTheirTrackerNeverReportSuccess() throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        final List<String> calls = new ArrayList<String>();
        MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
        MoAsyncTask<Void, Void, String> task = new MoAsyncTask<Void, Void, String>(tracker) {
            @Override
            protected String doInBackground(Void... params) {
                started.countDown();
                try {
                    // Finishes its work even when interrupted, as a task that ignores interrupts.
                    Thread.sleep(5000); // only the interrupt ends it early
                } catch (InterruptedException e) {
                    // Reached only if the cancel interrupts the worker thread, so this entry
                    // proves the interrupt came before the task returned.
                    calls.add("interrupted");
                }
                // The task still returns a value after it is cancelled; that value must go to
                // onCancelled, not onSuccess.
                return "done";
            }

            @Override
            protected void onSuccess(String result) {
                calls.add("success");
                ended.countDown();
            }

            @Override
            protected void onCancelled(String result) {
                calls.add("cancelled");
                ended.countDown();
            }
        };
        task.executeParallel();
        // Waits until doInBackground has begun, so the cancel hits a running task rather than one
        // not yet started.
        assertTrue(started.await(5, TimeUnit.SECONDS));

        // Cancels the task through the Tracker it was made with; the expected "interrupted" entry
        // shows that this call interrupts the running thread.
        tracker.cancellAllInterrupt();
        idleUntil(ended);

        assertTrue(task.isCancelled());
        // Exactly two entries: the interrupt, then onCancelled. There is no "success", although
        // doInBackground returned normally.
        assertEquals("[interrupted, cancelled]", calls.toString());
    }
}
