package com.zaltatro.cast.common.discovery;

/**
 * Chooses the DNS-SD implementation. DNS-SD through a native daemon is on neither by a remote
 * (gray) config nor by a local one, since the library has no such implementation; JmDNS is used.
 */
public class NsdUtils {
    public static boolean isDnssdEnabledFromGrayConfig() {
        return false;
    }

    public static boolean isDnssdEnabledFromLocalConfig() {
        return false;
    }

    public static NsdFactory.Type getNsdType() {
        return NsdFactory.Type.JMDNS;
    }
}
