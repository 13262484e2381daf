/*
 * Hands out new scheduled thread pools through one lazily created shared instance.
 */
package com.pelrenor.mobile.utils;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 线程池
 */
public class ExecutorUtil {

    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built instance
     * to other threads.
     */
    private static volatile ExecutorUtil instance;

    private ExecutorUtil() {
    }

    public static ExecutorUtil getInstance() {
        // Once the instance exists, this first check skips the lock.
        if (instance == null) {
            synchronized (ExecutorUtil.class) {
                if (instance == null) {
                    instance = new ExecutorUtil();
                }
            }
        }
        return instance;
    }

    /**
     * A new scheduler each call; the caller shuts it down.
     */
    public ScheduledThreadPoolExecutor newScheduledThreadPool(int corePoolSize) {
        return new ScheduledThreadPoolExecutor(corePoolSize);
    }
}
