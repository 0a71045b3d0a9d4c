// Stand-in for the host's launch trace: the host's start time (elapsedRealtime), set by the example host.
package com.alvabex.hostcommon.proxy.utils;

public class LaunchTraceProxyUtils {
    private static long appStartTime;

    public static long getAppStartTime() { return appStartTime; }

    public static void setAppStartTime(long value) { appStartTime = value; }
}
