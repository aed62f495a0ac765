/*
 * Supplies a single-thread executor that runs tasks one at a time in submission order, cached
 * under the SINGLE type key.
 */
package com.lorrira.factory;

import com.lorrira.ThreadPoolType;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SingleFactory extends PoolFactory<ExecutorService> {

    @Override
    protected ThreadPoolType getPoolType() {
        return ThreadPoolType.SINGLE;
    }

    @Override
    protected ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor();
    }

}
