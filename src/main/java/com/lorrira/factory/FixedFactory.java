/*
 * Supplies a pool of exactly threadCount threads, one by default, and queues any extra tasks.
 */
package com.lorrira.factory;

import com.lorrira.ThreadPoolType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FixedFactory extends PoolFactory<ExecutorService> {

    private int threadCount = 1;

    @Override
    protected ThreadPoolType getPoolType() {
        return ThreadPoolType.FIXED;
    }

    @Override
    protected ExecutorService createExecutor() {
        // newFixedThreadPool throws IllegalArgumentException when threadCount is zero or negative.
        return Executors.newFixedThreadPool(this.threadCount);//线程池里最多有threadCount个线程，否则提交的任务都需要等待
    }

    public FixedFactory setThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

}
