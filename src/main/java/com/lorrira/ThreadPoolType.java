package com.lorrira;

/**
 * The kinds of pool that {@link ThreadPools2.Builder} builds.
 */
public enum ThreadPoolType {
    CACHED, FIXED, SCHEDULED, SINGLE, CUSTOM
}
