package com.zaltatro.cast.common.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class CastThreadExecutorsUtils {
    /** One thread that runs the tasks in the order they were queued. */
    public static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory) {
        return new CastThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);
    }
}
