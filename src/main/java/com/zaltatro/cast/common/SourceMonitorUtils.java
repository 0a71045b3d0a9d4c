/*
 * Forwards sender-side browse events to Monitor.sendCustomEvent. The two SSDP forms fix the role
 * to "ssdp" and flatten their details into one string.
 */
package com.zaltatro.cast.common;

import java.util.Map;

/**
 * Event tracking of the sender-side browse (DNS-SD and SSDP), written through Monitor.
 */
public class SourceMonitorUtils {
    public static void trackBrowseEvent(String role, String event, String detail) {
        Monitor.sendCustomEvent(role, event, detail);
    }

    public static void trackSsdpBrowseEvent(String event, Map<String, String> dimension) {
        // The map becomes "k1=v1&k2=v2", and a null map gives an empty detail.
        Monitor.sendCustomEvent("ssdp", event, StringUtil.transMapToString(dimension));
    }

    /**
     * The detail is the code and message joined by one space, such as "404 not found".
     */
    public static void trackSsdpErrorEvent(String event, int code, String msg) {
        Monitor.sendCustomEvent("ssdp", event, code + " " + msg);
    }
}
