package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPRequest;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.HTTPMUSocket;

import java.io.IOException;
import java.net.InetAddress;

public class CastSSDPNotifySocket extends HTTPMUSocket implements Runnable {

    private static final String TAG = "CastSSDPNotifySocket";
    private CastControlPoint mControlPoint = null;
    /**
     * Volatile so the receiving thread sees the null written by stop, or a newer thread set by a
     * later start.
     */
    private volatile Thread deviceNotifyThread = null;

    public CastSSDPNotifySocket() {
        setMulticastInetAddress("239.250.250.250", 1900);
    }

    public void setControlPoint(CastControlPoint ctlPoint) {
        this.mControlPoint = ctlPoint;
    }

    public CastControlPoint getControlPoint() {
        return this.mControlPoint;
    }

    public boolean open(String bindAddr) {
        return super.open("239.250.250.250", 1900, bindAddr);
    }

    @Override
    public boolean close() {
        return super.close();
    }

    /**
     * The HOST header is set to the multicast group before each post, whatever it held before.
     */
    public boolean post(CastSSDPNotifyRequest req) {
        req.setHost("239.250.250.250", 1900);
        return post((HTTPRequest) req);
    }

    public boolean post(CastSSDPNotifyRequest req, String localAddr, int timeToLive) {
        req.setHost("239.250.250.250", 1900);
        return post((HTTPRequest) req, localAddr, timeToLive);
    }

    @Override
    public void run() {
        Thread thisThread = Thread.currentThread();
        // Exits once the field no longer holds this thread, so a later start also retires an older
        // receiving thread.
        while (this.deviceNotifyThread == thisThread) {
            Thread.yield();
            CastSSDPPacket ssdpPacket;
            try {
                // An IOException ends the thread for good; nothing here restarts it.
                ssdpPacket = receiveBDLink();
            } catch (IOException ioe) {
                Logger.d(TAG, " receive notify exception " + ioe.getMessage());
                return;
            }
            if (ssdpPacket == null) {
                continue;
            } else {
                InetAddress multicastInetAddress = getMulticastInetAddress();
                InetAddress receiveSocketAddress = ssdpPacket.getHostInetAddress();
                // Packets whose host address is not the multicast group are logged and dropped.
                if (multicastInetAddress.equals(receiveSocketAddress)) {
                    // Read once into a local so the null check and the call use the same value.
                    CastControlPoint ctrlPoint = this.mControlPoint;
                    if (ctrlPoint != null) {
                        ctrlPoint.notifyReceived(ssdpPacket);
                    }
                } else {
                    Logger.d(TAG, " Invalidate Multicast Received from IP " + multicastInetAddress + " on " + receiveSocketAddress);
                }
            }
        }
    }

    public void start() {
        StringBuffer runName = new StringBuffer("BDLinkSSDPNotifySocket/");
        // The thread name gets local and multicast endpoints only when a local address is known;
        // otherwise it is just the prefix.
        String serverName = getLocalAddress();
        if (serverName != null && serverName.length() > 0) {
            runName.append(getLocalAddress());
            runName.append(':');
            runName.append(getLocalPort());
            runName.append(" -> ");
            runName.append(getMulticastAddress());
            runName.append(':');
            runName.append(getMulticastPort());
            runName.append(TAG);
        }
        Logger.d(TAG, " start:" + runName);
        this.deviceNotifyThread = new Thread(this, runName.toString());
        this.deviceNotifyThread.start();
    }

    public void stop() {
        Logger.d(TAG, " stop");
        // The thread is not interrupted; callers close the socket too, as CastControlPoint.stop
        // does.
        this.deviceNotifyThread = null;
    }
}
