package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.SSDP;

import java.net.BindException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * One unicast socket per local address: sends the M-SEARCH to the BDLink group from it and
 * receives the answers for the control point.
 */
public class CastSSDPSearchResponseSocketList extends Vector<CastSSDPSearchResponseSocket> {
    private final InetAddress[] binds;

    /** Null binds: every host address at open(). */
    public CastSSDPSearchResponseSocketList(InetAddress[] binds) {
        this.binds = binds;
    }

    /** Port 0 takes a free port on each address. True when at least one address bound. */
    public boolean open(int port) {
        for (String addr : CastSSDPSearchSocketList.bindAddresses(binds)) {
            try {
                add(new CastSSDPSearchResponseSocket(addr, port));
            } catch (BindException ignore) {
            }
        }
        return !isEmpty();
    }

    public void setControlPoint(CastControlPoint controlPoint) {
        for (CastSSDPSearchResponseSocket sock : this) {
            sock.setControlPoint(controlPoint);
        }
    }

    public void start() {
        for (CastSSDPSearchResponseSocket sock : this) {
            sock.start();
        }
    }

    public void stop() {
        for (CastSSDPSearchResponseSocket sock : this) {
            sock.stop();
        }
    }

    public void close() {
        for (CastSSDPSearchResponseSocket sock : this) {
            sock.close();
        }
    }

    /** Multicasts req from every socket, its HOST naming the group of that socket's address family. */
    public boolean post(CastSSDPSearchRequest req) {
        boolean ret = true;
        for (CastSSDPSearchResponseSocket sock : this) {
            String addr = sock.getDatagramSocket().getLocalAddress().getHostAddress();
            req.setLocalAddress(addr);
            String group = HostInterface.isIPv6Address(addr) ? SSDP.getIPv6Address() : "239.250.250.250";
            ret &= sock.post(group, 1900, req);
        }
        return ret;
    }
}
