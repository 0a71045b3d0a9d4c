package com.zaltatro.cast.linkcommon.cybergarage.util;

/**
 * Runs run() on a thread of its own; a subclass loops while isRunnable(), which turns false once
 * stop() is called.
 */
public class ThreadCore implements Runnable {
    private volatile Thread thread;

    public void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this, getClass().getSimpleName());
        thread.start();
    }

    public void stop() {
        Thread t = thread;
        thread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public boolean isRunnable() {
        return thread != null && thread == Thread.currentThread();
    }

    @Override
    public void run() {
    }
}
