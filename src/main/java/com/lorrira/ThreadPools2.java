/*
 * Builds an ExecutorService of a chosen pool type by configuring one of the PoolFactory subclasses
 * and asking it for its executor. Every factory caches executors by type and name, so calling
 * build twice with the same settings returns the same executor rather than a new one.
 */
package com.lorrira;

import com.lorrira.factory.CachedFactory;
import com.lorrira.factory.CustomFactory;
import com.lorrira.factory.FixedFactory;
import com.lorrira.factory.PoolFactory;
import com.lorrira.factory.ScheduledFactory;
import com.lorrira.factory.SingleFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class ThreadPools2 {

    /**
     * 创建自定义线程池工厂的Builder类
     */
    public static class Builder {

        /**
         * Stays null unless changed; setPoolName ignores null, so the factory keeps its own
         * default name.
         */
        private String name = null;
        private ThreadPoolType poolType = null;
        private int fixedThreads = 1;

        private int corePoolSize = 1;
        private int maxPoolSize = Integer.MAX_VALUE;
        private long keepAliveTime = 60L;
        private TimeUnit timeUnit = TimeUnit.SECONDS;
        /**
         * These five values reach only a CustomFactory; the other types ignore them.
         */
        private BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();

        private PoolFactory<ExecutorService> factory = null;

        public Builder(ThreadPoolType poolType) {
            this.poolType = poolType;
        }

        public static Builder ofCached() {
            return new Builder(ThreadPoolType.CACHED);
        }

        public ExecutorService build() {
            this.createFactory();
            // Relies on createFactory having matched poolType; for a type that none of its
            // branches handles, factory stays null.
            return this.factory.getExecutor();
        }

        private void createFactory() {
            // setPoolName comes last in each chain because it returns the PoolFactory base type,
            // which has none of the subclass setters.
            if (this.poolType == ThreadPoolType.CACHED)
                this.factory = new CachedFactory().setPoolName(this.name);
            else if (this.poolType == ThreadPoolType.FIXED)
                this.factory = new FixedFactory().setThreadCount(this.fixedThreads).setPoolName(this.name);
            else if (this.poolType == ThreadPoolType.SCHEDULED)
                this.factory = new ScheduledFactory().setPoolName(this.name);
            else if (this.poolType == ThreadPoolType.SINGLE)
                this.factory = new SingleFactory().setPoolName(this.name);
            else if (this.poolType == ThreadPoolType.CUSTOM)
                this.factory = new CustomFactory()
                        .setCorePoolSize(this.corePoolSize)
                        .setMaxPoolSize(this.maxPoolSize)
                        .setKeepAliveTime(this.keepAliveTime)
                        .setTimeUnit(this.timeUnit)
                        .setWorkQueue(this.workQueue)
                        .setPoolName(this.name);

        }
    }
}
