package com.garnonia.mo.client.commons.utils;

import android.os.AsyncTask;

import java.util.LinkedList;
import java.util.concurrent.Executor;

/**
 * AsyncTask wrapper. doInBackground runs on a pool thread; onPreExecute, onSuccess and onCancelled
 * run on the main thread. A task built with a Tracker is registered in it until it ends, so one
 * cancellAllInterrupt cancels every task of a screen. A cancelled task gets onCancelled instead
 * of onSuccess, even when the background work had already finished.
 */
public abstract class MoAsyncTask<Params, Progress, Result> {

    /**
     * Holds the tasks that are running for one owner (an activity, a fragment or a manager).
     */
    public static class Tracker {
        private final LinkedList<MoAsyncTask<?, ?, ?>> mTasks = new LinkedList<MoAsyncTask<?, ?, ?>>();

        private void add(MoAsyncTask<?, ?, ?> task) {
            synchronized (mTasks) {
                mTasks.add(task);
            }
        }

        private void remove(MoAsyncTask<?, ?, ?> task) {
            synchronized (mTasks) {
                mTasks.remove(task);
            }
        }

        /**
         * Cancels every registered task, interrupting the ones that are running, and empties the
         * tracker.
         */
        public void cancellAllInterrupt() {
            synchronized (mTasks) {
                for (MoAsyncTask<?, ?, ?> task : mTasks) {
                    task.cancel(true);
                }
                mTasks.clear();
            }
        }
    }

    private static class InnerTask<Params2, Progress2, Result2> extends AsyncTask<Params2, Progress2, Result2> {
        private final MoAsyncTask<Params2, Progress2, Result2> mOwner;

        InnerTask(MoAsyncTask<Params2, Progress2, Result2> owner) {
            mOwner = owner;
        }

        @Override
        protected void onPreExecute() {
            mOwner.onPreExecute();
        }

        @Override
        protected Result2 doInBackground(Params2... params) {
            return mOwner.doInBackground(params);
        }

        @Override
        protected void onCancelled(Result2 result) {
            mOwner.unregisterSelf();
            mOwner.onCancelled(result);
        }

        @Override
        protected void onPostExecute(Result2 result) {
            mOwner.unregisterSelf();
            if (mOwner.mCancelled) {
                mOwner.onCancelled(result);
            } else {
                mOwner.onSuccess(result);
            }
        }
    }

    private final Tracker mTracker;
    private final InnerTask<Params, Progress, Result> mInnerTask;
    private volatile boolean mCancelled;

    /**
     * @param tracker may be null, then the task can only be cancelled by itself
     */
    public MoAsyncTask(Tracker tracker) {
        mTracker = tracker;
        if (mTracker != null) {
            mTracker.add(this);
        }
        mInnerTask = new InnerTask<Params, Progress, Result>(this);
    }

    final void unregisterSelf() {
        if (mTracker != null) {
            mTracker.remove(this);
        }
    }

    /**
     * Runs the Runnable on the pool, with no callback on the main thread.
     */
    public static MoAsyncTask<Void, Void, Void> runAsyncParallel(final Runnable runnable) {
        MoAsyncTask<Void, Void, Void> task = new MoAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                // The Runnable runs as this task's background work; the result is always null.
                runnable.run();
                return null;
            }
        };
        return task.executeParallel((Void[]) null);
    }

    public final void cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        mInnerTask.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled;
    }

    /**
     * Runs on the calling thread (the main thread) before doInBackground.
     */
    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    /**
     * Main thread, after a cancel; result is null when doInBackground did not finish.
     */
    protected void onCancelled(Result result) {
    }

    /**
     * Main thread, with the result of doInBackground, when the task was not cancelled.
     */
    protected void onSuccess(Result result) {
    }

    /**
     * Runs the task on the shared thread pool, so tasks run side by side.
     */
    public final MoAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        return execute(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    /**
     * Runs the task on the given executor.
     */
    public final MoAsyncTask<Params, Progress, Result> execute(Executor executor, Params... params) {
        mInnerTask.executeOnExecutor(executor, params);
        return this;
    }
}
