package com.zaltatro.cast.linkcommon.cybergarage.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/** The local addresses the UPnP stack serves and advertises on. */
public class HostInterface {
    /** Set by UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR): IPv6 addresses are left out. */
    public static boolean USE_ONLY_IPV4_ADDR = false;

    public static int getNHostAddresses() {
        return getHostAddresses().size();
    }

    /** "" when there is no n-th address. */
    public static String getHostAddress(int n) {
        ArrayList<String> addrs = getHostAddresses();
        return n < addrs.size() ? addrs.get(n) : "";
    }

    public static boolean isIPv6Address(String host) {
        return host != null && host.indexOf(':') >= 0;
    }

    private static ArrayList<String> getHostAddresses() {
        ArrayList<String> addrs = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || !ni.isLoopback()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr instanceof Inet4Address || !USE_ONLY_IPV4_ADDR) {
                        addrs.add(addr.getHostAddress());
                    }
                }
            }
        } catch (SocketException ignore) {
        }
        return addrs;
    }
}
