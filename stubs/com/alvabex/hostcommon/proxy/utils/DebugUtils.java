// Stand-in for the host TV app's DebugUtils: debug build and test channel flags, set by the example host.
package com.alvabex.hostcommon.proxy.utils;

public class DebugUtils {
    private static boolean debugMode;
    private static boolean testChannel;

    public static boolean isDebugMode() { return debugMode; }
    public static boolean isTestChannel() { return testChannel; }

    public static void setDebugMode(boolean value) { debugMode = value; }
    public static void setTestChannel(boolean value) { testChannel = value; }
}
