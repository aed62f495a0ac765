/*
 * Runs submitted tasks on one process-wide cached thread pool, which creates threads on demand and
 * reuses idle ones.
 */
package com.garnonia.mo.client.module.webview.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComThreadPoolUtils {
	static ExecutorService mExecutorService = Executors.newCachedThreadPool();

	public static void execute(Runnable r) {
		mExecutorService.execute(r);
	}

}
