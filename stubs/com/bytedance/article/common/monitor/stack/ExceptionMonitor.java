// Stand-in for the crash/exception monitor: prints each reported exception to standard output.
package com.bytedance.article.common.monitor.stack;

import java.util.Map;

public class ExceptionMonitor {
    public static void ensureNotReachHere(Throwable t, String message) {
        ensureNotReachHere(t, message, null);
    }

    public static void ensureNotReachHere(Throwable t, String message, Map<String, String> extra) {
        System.out.println("[ExceptionMonitor] " + message + " " + t + (extra == null ? "" : " " + extra));
    }
}
