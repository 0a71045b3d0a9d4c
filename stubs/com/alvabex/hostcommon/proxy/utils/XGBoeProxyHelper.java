// Stand-in for the host's test-environment (BOE/PPE) switch, set by the example host; off by default.
package com.alvabex.hostcommon.proxy.utils;

public class XGBoeProxyHelper {
    private static boolean enabled;
    private static boolean usePPE;
    private static String env = "";

    public static boolean isEnabled() { return enabled; }
    public static boolean isUsePPE() { return usePPE; }
    public static String getEnv() { return env; }

    public static void setEnabled(boolean value) { enabled = value; }
    public static void setUsePPE(boolean value) { usePPE = value; }
    public static void setEnv(String value) { env = value; }
}
