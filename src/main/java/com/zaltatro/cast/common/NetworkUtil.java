package com.zaltatro.cast.common;

import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The local addresses the receivers announce and bind to. The system property
 * {@value #INTERFACE_PROPERTY} names the one network interface to use (e.g. "lo", so that runs and
 * tests keep their traffic on loopback); unset, every interface counts except loopback.
 */
public class NetworkUtil {
    public static final String INTERFACE_PROPERTY = "cast.interface";

    /** The interface named by {@value #INTERFACE_PROPERTY}, or null when it is not set. */
    public static String getInterfaceSetting() {
        String name = System.getProperty(INTERFACE_PROPERTY);
        return TextUtils.isEmpty(name) ? null : name;
    }

    /** The interface of the setting alone (none if it does not exist), or all when unset. */
    public static Enumeration<NetworkInterface> getNetworkInterfaces() throws SocketException {
        String name = getInterfaceSetting();
        if (name == null) {
            return NetworkInterface.getNetworkInterfaces();
        }
        NetworkInterface intf = NetworkInterface.getByName(name);
        return Collections.enumeration(intf == null ? Collections.<NetworkInterface>emptyList()
                : Collections.singletonList(intf));
    }

    /** The local IPv4 addresses ("192.168.1.5"), in interface order; empty when there is none. */
    public static List<String> getLocalIpAddr() {
        List<String> ips = new ArrayList<>();
        boolean loopbackAllowed = getInterfaceSetting() != null;
        try {
            for (NetworkInterface intf : Collections.list(getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr instanceof Inet4Address && (loopbackAllowed || !addr.isLoopbackAddress())) {
                        ips.add(addr.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            Logger.e("NetworkUtil", "getLocalIpAddr", e);
        }
        return ips;
    }

    /**
     * The local ip on the peer's subnet: the one sharing the most leading bits with peerIp. The
     * first local ip when peerIp is not an IPv4 address.
     */
    public static String filterIp(List<String> localIps, String peerIp) {
        String best = localIps.get(0);
        long peer = toLong(peerIp);
        if (peer < 0) {
            return best;
        }
        int bestBits = -1;
        for (String ip : localIps) {
            long local = toLong(ip);
            int bits = local < 0 ? -1 : Long.numberOfLeadingZeros(local ^ peer) - 32;
            if (bits > bestBits) {
                best = ip;
                bestBits = bits;
            }
        }
        return best;
    }

    private static long toLong(String ip) {
        if (ip == null || !Utils.IPV4_PATTERN.matcher(ip).matches()) {
            return -1;
        }
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | Integer.parseInt(part);
        }
        return value;
    }
}
