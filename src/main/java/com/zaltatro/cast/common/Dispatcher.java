package com.zaltatro.cast.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zaltatro.cast.common.threadpool.CastThreadFactory;
import com.zaltatro.cast.common.threadpool.CastThreadPoolExecutor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The library's threads: the ByteCast looper (a HandlerThread) that the sink's start, stop and
 * server callbacks are posted to, the main thread, one worker that runs enqueued tasks in order,
 * and a scheduler for repeated tasks.
 */
public class Dispatcher {
    private static final String TAG = "Dispatcher";

    private static volatile Dispatcher sInstance;
    private static volatile String sRole = "cast";

    private final HandlerThread mByteCastThread;
    private final Handler mByteCastHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor mExecutor;
    private final ScheduledExecutorService mScheduler;
    private final Map<String, ScheduledFuture<?>> mScheduled = new ConcurrentHashMap<>();

    /** Names the side the threads work for ("sink"); takes effect if called before getInstance. */
    public static void enableCompatibleConfig(String role) {
        sRole = role;
    }

    public static Dispatcher getInstance() {
        if (sInstance == null) {
            synchronized (Dispatcher.class) {
                if (sInstance == null) {
                    sInstance = new Dispatcher();
                }
            }
        }
        return sInstance;
    }

    private Dispatcher() {
        mByteCastThread = new HandlerThread(sRole + "-ByteCastThread");
        mByteCastThread.start();
        mByteCastHandler = new Handler(mByteCastThread.getLooper());
        mExecutor = new CastThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new CastThreadFactory(sRole + "-Dispatcher"));
        mScheduler = Executors.newSingleThreadScheduledExecutor(new CastThreadFactory(sRole + "-Schedule"));
    }

    public Looper getByteCastThreadLooper() {
        return mByteCastThread.getLooper();
    }

    public void runOnByteCastThread(Runnable task) {
        mByteCastHandler.post(task);
    }

    public void runOnMainThread(Runnable task) {
        mMainHandler.post(task);
    }

    /** Runs task on the dispatcher's worker, after the tasks enqueued before it. */
    public void enqueue(Runnable task) {
        mExecutor.execute(task);
    }

    /**
     * Runs task after delaySeconds and then every periodSeconds, until the process ends. A new
     * schedule under the same key replaces the earlier one.
     */
    public void schedule(String key, Runnable task, int periodSeconds, int delaySeconds) {
        ScheduledFuture<?> old = mScheduled.put(key, mScheduler.scheduleWithFixedDelay(task,
                delaySeconds, periodSeconds, TimeUnit.SECONDS));
        if (old != null) {
            old.cancel(false);
        }
    }

    /** Logs the state of the worker: tasks waiting, running and run so far. */
    public void printThreadPool(String role, String where) {
        Logger.d(TAG, role + " " + where + ": queue size " + mExecutor.getQueue().size()
                + ", active " + mExecutor.getActiveCount()
                + ", completed " + mExecutor.getCompletedTaskCount());
    }
}
