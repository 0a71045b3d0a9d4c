package com.alvabex.tv.cast.biz.utils;

import android.os.SystemClock;

/**
 * Prevent triggering a behavior multiple times in a short period.
 */
public final class ClickThrottle {

    public final static ClickThrottle instance = new ClickThrottle();

    private static long lastCallTime = 0L;


    private ClickThrottle() {
    }

    /**
     * Every call resets the shared timestamp, even when it returns false, so rapid repeated calls
     * keep pushing the next true further away.
     */
    public static boolean isIntervalElapsed(long interval) {
        long now = SystemClock.uptimeMillis();
        long diff = now - lastCallTime;
        lastCallTime = now;
        return diff > interval;
    }
}
