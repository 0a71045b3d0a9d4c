package com.zaltatro.cast.linkcommon.cybergarage.net;

import com.zaltatro.cast.common.NetworkUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The local addresses the UPnP stack serves and advertises on: those of the interface that
 * NetworkUtil's setting names (loopback included), or of every interface but loopback when unset.
 */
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
        boolean loopbackAllowed = NetworkUtil.getInterfaceSetting() != null;
        try {
            for (NetworkInterface ni : Collections.list(NetworkUtil.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if ((addr instanceof Inet4Address || !USE_ONLY_IPV4_ADDR)
                            && (loopbackAllowed || !addr.isLoopbackAddress())) {
                        addrs.add(addr.getHostAddress());
                    }
                }
            }
        } catch (SocketException ignore) {
        }
        return addrs;
    }
}
