package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.SearchListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Vector;

/** One search socket per local address, each on the IPv4 or IPv6 group that fits its address. */
public class CastSSDPSearchSocketList extends Vector<CastSSDPSearchSocket> {
    private final InetAddress[] binds;
    private final int port;
    private final String multicastIPv4;
    private final String multicastIPv6;

    /** Null binds: every host address at open(). */
    public CastSSDPSearchSocketList(InetAddress[] binds, int port, String multicastIPv4, String multicastIPv6) {
        this.binds = binds;
        this.port = port;
        this.multicastIPv4 = multicastIPv4;
        this.multicastIPv6 = multicastIPv6;
    }

    /** The addresses of binds, or every host address when binds is null. */
    static ArrayList<String> bindAddresses(InetAddress[] binds) {
        ArrayList<String> addrs = new ArrayList<>();
        if (binds != null) {
            for (InetAddress addr : binds) {
                addrs.add(addr.getHostAddress());
            }
        } else {
            for (int i = 0; i < HostInterface.getNHostAddresses(); i++) {
                addrs.add(HostInterface.getHostAddress(i));
            }
        }
        return addrs;
    }

    /** True when a socket opened on at least one address. */
    public boolean open() {
        for (String addr : bindAddresses(binds)) {
            CastSSDPSearchSocket sock = new CastSSDPSearchSocket();
            if (sock.open(HostInterface.isIPv6Address(addr) ? multicastIPv6 : multicastIPv4, port, addr)) {
                add(sock);
            }
        }
        return !isEmpty();
    }

    public void addSearchListener(SearchListener listener) {
        for (CastSSDPSearchSocket sock : this) {
            sock.addSearchListener(listener);
        }
    }

    public void start() {
        for (CastSSDPSearchSocket sock : this) {
            sock.start();
        }
    }

    public void stop() {
        for (CastSSDPSearchSocket sock : this) {
            sock.stop();
        }
    }

    public void close() {
        for (CastSSDPSearchSocket sock : this) {
            sock.close();
        }
    }
}
