/*
 * Constants for the IPv4 SSDP multicast group and port, plus the IPv6 link-local group.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp;

public class SSDP {
    public static final String ADDRESS = "239.255.255.250";
    public static final int PORT = 1900;

    /** The link-local SSDP group. */
    public static String getIPv6Address() {
        return "FF02::C";
    }
}
