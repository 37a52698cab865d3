/*
 * Adds only a name to a ThreadPoolExecutor and passes every pool setting unchanged to the base
 * constructor.
 */
package com.dorviria.xscan.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A ThreadPoolExecutor that carries a name, for ThreadUtils' pools.
 */
public class MThreadPoolExecutor extends ThreadPoolExecutor {

    private final String mName;

    public MThreadPoolExecutor(String name, int corePoolSize, int maximumPoolSize, long keepAliveTime,
                               TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        mName = name;
    }

    @Override
    public String toString() {
        // Puts the name before the base description, so the pools can be told apart in printed
        // output.
        return mName + " " + super.toString();
    }
}
