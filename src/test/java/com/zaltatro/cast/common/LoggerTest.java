/*
 * Checks that the static Logger passes to an installed ILogger only the lines at or above the set
 * level. Each callback records a line with a one-letter prefix, so both the filtering and the
 * order can be compared as one list.
 */
package com.zaltatro.cast.common;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.zaltatro.cast.common.api.ILogger;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoggerTest {
    /**
     * Logger holds its sink and level in static state that the whole JVM shares. Putting back no
     * sink and DEBUG stops one test's settings from reaching the next test.
     */
    @After
    public void tearDown() {
        Logger.setLogger(null);
        Logger.setLogLevel(Log.DEBUG);
    }

    /** The ILogger set (ByteCastSink.setLogger) receives each line at or above the log level. */
    @Test
    public void linesAtOrAboveTheLevelReachTheLogger() {
        List<String> lines = new ArrayList<>();
        Logger.setLogger(new ILogger() {
            @Override public void onInfo(String tag, String msg) { lines.add("I " + tag + " " + msg); }
            @Override public void onVerbose(String tag, String msg) { lines.add("V " + tag + " " + msg); }
            @Override public void onDebug(String tag, String msg) { lines.add("D " + tag + " " + msg); }
            @Override public void onWarn(String tag, String msg) { lines.add("W " + tag + " " + msg); }
            @Override public void onError(String tag, String msg) { lines.add("E " + tag + " " + msg); }
            @Override public void onError(String tag, String msg, Throwable tr) { lines.add("E " + tag + " " + msg + " " + tr.getMessage()); }
        });
        // At INFO (4), verbose (2) and debug (3) are below the threshold, so the v and d calls
        // below must leave no line.
        Logger.setLogLevel(Log.INFO);
        Logger.v("T", "v");
        Logger.d("T", "d");
        Logger.i("T", "i");
        Logger.w("T", "w");
        Logger.e("T", "e", new RuntimeException("x"));
        // The three-argument onError appends the Throwable's message, so the error line ends in x.
        assertEquals(Arrays.asList("I T i", "W T w", "E T e x"), lines);
    }
}
