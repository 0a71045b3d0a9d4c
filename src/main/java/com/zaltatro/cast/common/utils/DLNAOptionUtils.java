package com.zaltatro.cast.common.utils;

/**
 * Switches of the SSDP parts. The sink's SSDP server is off until option 10057
 * (OPTION_BDLINK_SINK_ENABLE_SSDP_SWITCH) turns it on through setEnableSinkSsdpServer.
 */
public class DLNAOptionUtils {
    private static volatile boolean sEnableSinkSsdpServer;

    public static boolean isEnableSinkSsdpServer() {
        return sEnableSinkSsdpServer;
    }

    public static void setEnableSinkSsdpServer(boolean enable) {
        sEnableSinkSsdpServer = enable;
    }

    /** No option of the sink turns the cycle search on, so the browse sends its M-SEARCH once. */
    public static boolean isEnableSsdpCycleSearch() {
        return false;
    }
}
