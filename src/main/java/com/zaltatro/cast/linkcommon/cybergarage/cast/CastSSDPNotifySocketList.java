package com.zaltatro.cast.linkcommon.cybergarage.cast;

import java.net.InetAddress;
import java.util.Vector;

/** One notify socket on the BDLink group per local address, feeding the control point. */
public class CastSSDPNotifySocketList extends Vector<CastSSDPNotifySocket> {
    private final InetAddress[] binds;

    /** Null binds: every host address at open(). */
    public CastSSDPNotifySocketList(InetAddress[] binds) {
        this.binds = binds;
    }

    /** True when a socket opened on at least one address. */
    public boolean open() {
        for (String addr : CastSSDPSearchSocketList.bindAddresses(binds)) {
            CastSSDPNotifySocket sock = new CastSSDPNotifySocket();
            if (sock.open(addr)) {
                add(sock);
            }
        }
        return !isEmpty();
    }

    public void setControlPoint(CastControlPoint controlPoint) {
        for (CastSSDPNotifySocket sock : this) {
            sock.setControlPoint(controlPoint);
        }
    }

    public void start() {
        for (CastSSDPNotifySocket sock : this) {
            sock.start();
        }
    }

    public void stop() {
        for (CastSSDPNotifySocket sock : this) {
            sock.stop();
        }
    }

    public void close() {
        for (CastSSDPNotifySocket sock : this) {
            sock.close();
        }
    }
}
