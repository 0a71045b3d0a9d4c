// Stand-in for the utility library's ThreadPlus: a named background task (subclassed or given a Runnable), and a
// shared pool for submitRunnable.
package com.bytedance.common.utility.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPlus implements Runnable {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "ThreadPlus-pool");
        t.setDaemon(true);
        return t;
    });
    private final Runnable runnable;
    private final String name;
    private final boolean daemon;

    public ThreadPlus() {
        this(null, "ThreadPlus", false);
    }

    public ThreadPlus(Runnable runnable, String name, boolean daemon) {
        this.runnable = runnable;
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public void run() {
        if (runnable != null) runnable.run();
    }

    public void start() {
        Thread t = new Thread(this, name);
        t.setDaemon(daemon);
        t.start();
    }

    public static void submitRunnable(Runnable runnable) {
        POOL.execute(runnable);
    }
}
