package com.zaltatro.cast.common.discovery;

/**
 * Chooses the DNS-SD implementation. DNS-SD through a native daemon is never on by a remote (gray)
 * config; a local one (option 10033) may ask for it, but the library has no such implementation, so
 * JmDNS is used.
 */
public class NsdUtils {
    public static boolean isDnssdEnabledFromGrayConfig() {
        return false;
    }

    private static volatile boolean sDnssdEnabledFromLocalConfig;

    /** Whether DNS-SD is asked for locally (option 10033); only reported. */
    public static boolean isDnssdEnabledFromLocalConfig() {
        return sDnssdEnabledFromLocalConfig;
    }

    public static void setDnssdEnabledFromLocalConfig(boolean enable) {
        sDnssdEnabledFromLocalConfig = enable;
    }

    public static NsdFactory.Type getNsdType() {
        return NsdFactory.Type.JMDNS;
    }
}
