/*
 * A minimal observable that only lets observers subscribe; ConcurrentSubject adds notifying and
 * timeouts.
 */
package com.zaltatro.cast.common.async;

public interface Subject<T> {
    void addObserver(Observer<T> observer);
}
