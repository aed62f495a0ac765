package com.garnonia.lib.androidtools.tool.imagefecher;

/**
 * The image fetcher's task base: Android's {@link android.os.AsyncTask} under this package's
 * name (execute, executeOnExecutor, cancel and {@code Status} come from it).
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
