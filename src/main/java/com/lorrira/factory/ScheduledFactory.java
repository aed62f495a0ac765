/*
 * Supplies a ScheduledExecutorService with one thread, stored in the shared PoolFactory map under
 * the SCHEDULED type key.
 */
package com.lorrira.factory;

import com.lorrira.ThreadPoolType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ScheduledFactory extends PoolFactory<ExecutorService> {

    protected ScheduledExecutorService scheduledExecutor = null;
    /**
     * Nothing in this class changes it, so each pool it creates has one thread.
     */
    private int threadCount = 1;

    @Override
    protected ThreadPoolType getPoolType() {
        return ThreadPoolType.SCHEDULED;
    }

    @Override
    protected ExecutorService createExecutor() {
        return this.createScheduledExecutor();
    }

    protected ScheduledExecutorService createScheduledExecutor() {
        return Executors.newScheduledThreadPool(this.threadCount);
    }

    public ScheduledExecutorService getScheduledExecutor() {
        synchronized (pools) {
            // Repeats the base lookup so that the result can be returned as a
            // ScheduledExecutorService; the cast assumes the entry under this key is one.
            if (pools.get(getPoolType() + "_" + poolName) != null)
                this.scheduledExecutor = (ScheduledExecutorService) pools.get(getPoolType() + "_" + poolName);
            else {
                this.scheduledExecutor = this.createScheduledExecutor();
                pools.put(getPoolType() + "_" + poolName, this.scheduledExecutor);
            }
        }

        return this.scheduledExecutor;
    }

    @Override
    public ExecutorService getExecutor() {
        // Routes the base entry point through the scheduled lookup, so both return the same cached
        // pool.
        return this.getScheduledExecutor();
    }

}
