/*
 * Supplies an unbounded cached thread pool, which reuses idle threads and starts new ones when
 * none are free, stored under the CACHED type key.
 */
package com.lorrira.factory;

import com.lorrira.ThreadPoolType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedFactory extends PoolFactory<ExecutorService> {

    @Override
    protected ThreadPoolType getPoolType() {
        return ThreadPoolType.CACHED;
    }

    @Override
    protected ExecutorService createExecutor() {
        return Executors.newCachedThreadPool();
    }

}
