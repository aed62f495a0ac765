package com.garnonia.mo.client.commons.utils;

final class MoAsyncTask$1 extends MoAsyncTask<Void, Void, Void> {
    
    MoAsyncTask$1(Tracker tracker, Runnable runnable)
    {
        super(tracker);
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(Void... avoid) {
        // The Runnable runs as this task's background work; the result is always null.
        runnable.run();
        return null;
    }

    final Runnable runnable;
}
