/*
 * Tests the timeout of ConcurrentSubject. One observer puts every value and exception it gets into
 * a single blocking queue. Each test then polls that queue with bounded waits, to see what arrived
 * and that nothing else follows.
 */
package com.zaltatro.cast.common.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConcurrentSubjectTest {
    /**
     * Values and exceptions share one queue, so the order in which they arrive can be checked.
     * poll returns null when nothing comes within its wait.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private final Observer<String> observer = new Observer<String>() {
        @Override
        public void call(String value) {
            received.add(value);
        }

        @Override
        public void exception(Exception e) {
            received.add(e);
        }
    };

    /** A value before the timeout reaches the observer, and no TimeoutException follows it. */
    @Test
    public void valueBeforeTimeoutEndsTheWait() throws Exception {
        ConcurrentSubject<String> subject = new ConcurrentSubject<>();
        subject.setTimeout(200, TimeUnit.MILLISECONDS).addObserver(observer);
        subject.notifyObserver("Play");
        assertEquals("Play", received.poll(1, TimeUnit.SECONDS));
        // This 500 ms wait runs well past the 200 ms timeout. A TimeoutException delivered after
        // the value would be caught here.
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    /** Without a value the observer gets a TimeoutException; dispose cancels a pending timeout. */
    @Test
    public void timeoutReachesObserverUnlessDisposed() throws Exception {
        ConcurrentSubject<String> subject = new ConcurrentSubject<>();
        subject.setTimeout(100, TimeUnit.MILLISECONDS).addObserver(observer);
        assertTrue(received.poll(5, TimeUnit.SECONDS) instanceof TimeoutException);

        // The same subject is reused. A new 100 ms timeout is armed and then disposed at once, so
        // no second exception may appear in the 500 ms that follow.
        subject.setTimeout(100, TimeUnit.MILLISECONDS);
        subject.dispose();
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }
}
