/*
 * Caches executors in one static map shared by every factory, keyed by the pool type and the pool
 * name joined with an underscore.
 */
package com.lorrira.factory;

import com.lorrira.ThreadPoolType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public abstract class PoolFactory<T extends ExecutorService> {

    protected static Map<String, ExecutorService> pools = new ConcurrentHashMap<String, ExecutorService>();
    protected ExecutorService executor = null;

    protected String poolName = "default";

    protected abstract T createExecutor();

    protected abstract ThreadPoolType getPoolType();

    public ExecutorService getExecutor() {

        // Locking the map makes the lookup and the create-and-store a single step, so two callers
        // with the same key get one executor; once a key exists, the settings of any later factory
        // for it are ignored.
        synchronized (pools) {
            if (pools.get(this.getPoolType() + "_" + this.poolName) != null)
                this.executor = pools.get(this.getPoolType() + "_" + this.poolName);
            else {
                this.executor = this.createExecutor();
                pools.put(this.getPoolType() + "_" + this.poolName, this.executor);
            }
        }

        return this.executor;
    }

    public PoolFactory<T> setPoolName(String name) {
        if (name == null || name.length() <= 0)
            return this;
        this.poolName = name;
        return this;
    }
}
