package com.zaltatro.cast.common.async;

/**
 * Receives a subject's value, or the exception that ends the wait (a
 * java.util.concurrent.TimeoutException when the subject's timeout passes first).
 */
public interface Observer<T> {
    void call(T value);

    void exception(Exception e);
}
