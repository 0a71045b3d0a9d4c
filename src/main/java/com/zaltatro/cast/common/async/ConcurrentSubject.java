package com.zaltatro.cast.common.async;

import com.zaltatro.cast.common.threadpool.CastThreadFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A subject that may be used from several threads. notifyObserver hands a value to every observer
 * (on the calling thread) and ends a pending timeout; when the timeout armed by setTimeout passes
 * first, every observer gets a TimeoutException on the timer thread. dispose cancels the pending
 * timeout and leaves the subject usable; destroy also drops the observers.
 */
public class ConcurrentSubject<T> implements Subject<T> {
    private static final ScheduledExecutorService sTimer =
            Executors.newSingleThreadScheduledExecutor(new CastThreadFactory("ConcurrentSubject"));

    private final List<Observer<T>> mObservers = new CopyOnWriteArrayList<>();
    private ScheduledFuture<?> mTimeout;
    /** Stands for the armed timeout; a timer task whose token is no longer this one does nothing. */
    private Object mToken;

    @Override
    public void addObserver(Observer<T> observer) {
        mObservers.add(observer);
    }

    /** Arms a timeout of the given length from now, replacing a pending one; returns this subject. */
    public synchronized Subject<T> setTimeout(long timeout, TimeUnit unit) {
        dispose();
        final Object token = new Object();
        mToken = token;
        mTimeout = sTimer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ConcurrentSubject.this) {
                    if (mToken != token) {
                        return;
                    }
                    mToken = null;
                    mTimeout = null;
                }
                TimeoutException e = new TimeoutException("no value within " + timeout + " " + unit);
                for (Observer<T> observer : mObservers) {
                    observer.exception(e);
                }
            }
        }, timeout, unit);
        return this;
    }

    public void notifyObserver(T value) {
        dispose();
        for (Observer<T> observer : mObservers) {
            observer.call(value);
        }
    }

    public synchronized void dispose() {
        mToken = null;
        if (mTimeout != null) {
            mTimeout.cancel(false);
            mTimeout = null;
        }
    }

    public void clearObservers() {
        mObservers.clear();
    }

    public void destroy() {
        dispose();
        clearObservers();
    }
}
