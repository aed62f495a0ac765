/*
 * Holds process-wide executors built when the class loads. These are a bounded general pool, a
 * fixed six-thread pool, two single-thread executors that run their tasks one at a time in
 * submission order, and an unbounded cached pool behind execute. None is shut down here, and the
 * thread factories give threads distinct names.
 */
package com.pingan.core.im.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/***
 * 系统线程池管理类
 * 
 */
public class ThreadPools {
	/**
	 * Twice the processor count: on 4 processors this is 8, giving 9 core and 17 maximum threads.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors() * 2;
	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE = 1;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "PAKit ThreadPools #" + mCount.getAndIncrement());
		}
	};

	private static final ThreadFactory sLoadThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "PAUI ThreadPools #" + mCount.getAndIncrement());
		}
	};

	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

	/**
	 * Threads beyond the core count start only once the 128-slot queue is full. When the queue is
	 * full and all maximum threads are busy, the oldest queued task is dropped silently to admit
	 * the new one. Idle extra threads end after one second.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
			KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

	public static final Executor UI_THREAD_EXECUTOR = Executors.newFixedThreadPool(6, sLoadThreadFactory);

	public static final Executor SINGLE_SEND_THREAD_EXECUTOR = Executors
			.newSingleThreadExecutor(new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r,"SendThreadPools SingleThread");
				}
			});

	public static final Executor SINGLE_RECEIVE_THREAD_EXECUTOR = Executors
			.newSingleThreadExecutor(new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r,"ReceiveThreadPools SingleThread");
				}
			});


	/**
	 * Creates threads without limit as tasks arrive and reuses idle ones.
	 */
	static ExecutorService mExecutorService = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		mExecutorService.execute(runnable);
	}
}
