/*
 * A subclass of ThreadPoolExecutor whose two constructors pass every argument straight through. It
 * adds no behaviour, so pool sizing, queueing and rejection follow the JDK rules.
 */
package com.zaltatro.cast.common.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The library's thread pool; its threads come from a CastThreadFactory.
 */
public class CastThreadPoolExecutor extends ThreadPoolExecutor {
    public CastThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                  TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                  ThreadFactory threadFactory) {
        // Without a handler, the JDK default applies and a rejected task throws
        // RejectedExecutionException.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public CastThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
                                  TimeUnit unit, BlockingQueue<Runnable> workQueue,
                                  ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        // With a handler, each rejected task goes to it instead of throwing.
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }
}
