/*
 * Each level method compares the shared level with its own android.util.Log level before sending
 * the line on. Both error methods skip that check, so errors always pass. The default level DEBUG
 * drops only verbose lines, and level ERROR drops v, d, i and w.
 */
package com.zaltatro.cast.common;

import android.util.Log;

import com.zaltatro.cast.common.api.ILogger;

/**
 * The library's log. A line passes when its level (android.util.Log's VERBOSE..ERROR) is at least
 * the log level; it then goes to the ILogger set with setLogger (ByteCastSink.setLogger), or to
 * android.util.Log while none is set.
 */
public class Logger {
    private static volatile ILogger sLogger;
    /**
     * android.util.Log's levels run from VERBOSE (2) to ERROR (6). Setting 4 (INFO), for example,
     * drops the v and d lines.
     */
    private static volatile int sLogLevel = Log.DEBUG;

    public static void setLogger(ILogger logger) {
        sLogger = logger;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void v(String tag, String msg) {
        if (sLogLevel > Log.VERBOSE) {
            return;
        }
        // Read once into a local, so a setLogger(null) on another thread between the check and the
        // call cannot lead to a null call.
        ILogger logger = sLogger;
        if (logger != null) {
            logger.onVerbose(tag, msg);
        } else {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLogLevel > Log.DEBUG) {
            return;
        }
        ILogger logger = sLogger;
        if (logger != null) {
            logger.onDebug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel > Log.INFO) {
            return;
        }
        ILogger logger = sLogger;
        if (logger != null) {
            logger.onInfo(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel > Log.WARN) {
            return;
        }
        ILogger logger = sLogger;
        if (logger != null) {
            logger.onWarn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    /**
     * No level check is made here, so error lines pass at any level.
     */
    public static void e(String tag, String msg) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.onError(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.onError(tag, msg, tr);
        } else {
            Log.e(tag, msg, tr);
        }
    }
}
