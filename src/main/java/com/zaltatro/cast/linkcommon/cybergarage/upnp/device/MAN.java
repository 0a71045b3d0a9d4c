/*
 * Holds the quoted SSDP discover value and compares a header to it exactly, quotes included.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp.device;

public class MAN {
    public static final String DISCOVER = "\"ssdp:discover\"";

    public static boolean isDiscover(String value) {
        return value != null && value.equals(DISCOVER);
    }
}
