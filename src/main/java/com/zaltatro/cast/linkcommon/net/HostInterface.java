package com.zaltatro.cast.linkcommon.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * The local addresses the BDLink server binds to: the UPnP stack's host addresses (the interface
 * of NetworkUtil's setting), as InetAddress.
 */
public class HostInterface {
    public static ArrayList<InetAddress> getInetAddress() {
        ArrayList<InetAddress> addrs = new ArrayList<>();
        int n = com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface.getNHostAddresses();
        for (int i = 0; i < n; i++) {
            try {
                addrs.add(InetAddress.getByName(com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface.getHostAddress(i)));
            } catch (UnknownHostException ignore) {
            }
        }
        return addrs;
    }
}
