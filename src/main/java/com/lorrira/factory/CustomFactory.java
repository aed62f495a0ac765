/*
 * Builds a ThreadPoolExecutor from five settable values; each setter returns this for chaining.
 */
package com.lorrira.factory;

import com.lorrira.ThreadPoolType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CustomFactory extends PoolFactory<ExecutorService> {

    /**
     * The defaults match a cached pool except for the one core thread: an unbounded maximum, a
     * 60-second idle timeout and a hand-off queue that holds no tasks.
     */
    private int corePoolSize = 1;
    private int maxPoolSize = Integer.MAX_VALUE;
    private long keepAliveTime = 60l;
    private TimeUnit timeUnit = TimeUnit.SECONDS;
    private BlockingQueue<Runnable> workQueue = new SynchronousQueue<Runnable>();

    @Override
    protected ThreadPoolType getPoolType() {
        return ThreadPoolType.CUSTOM;
    }

    @Override
    protected ExecutorService createExecutor() {
        // ThreadPoolExecutor throws IllegalArgumentException if corePoolSize is negative,
        // maxPoolSize is not positive or is below corePoolSize, or keepAliveTime is negative, and
        // NullPointerException if timeUnit or workQueue is null.
        return new ThreadPoolExecutor(this.corePoolSize, this.maxPoolSize, this.keepAliveTime, this.timeUnit, this.workQueue);
    }

    public CustomFactory setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
        return this;
    }

    public CustomFactory setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
        return this;
    }

    public CustomFactory setKeepAliveTime(long keepAliveTime) {
        this.keepAliveTime = keepAliveTime;
        return this;
    }

    public CustomFactory setTimeUnit(TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        return this;
    }

    public CustomFactory setWorkQueue(BlockingQueue<Runnable> workQueue) {
        this.workQueue = workQueue;
        return this;
    }

}
