/*
 * Joins the SSDP group on one local address, reads datagrams on its own thread, and passes each
 * discover packet to the device. Call open() before start().
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp;

import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;
import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.Device;

import java.io.IOException;

/** Listens on the SSDP group of one local address and hands each M-SEARCH to the device. */
public class SSDPSearchSocket extends HTTPMUSocket implements Runnable {
    private final Device device;
    private volatile Thread thread;

    public SSDPSearchSocket(Device device) {
        this.device = device;
    }

    public boolean open(String bindAddr) {
        String group = HostInterface.isIPv6Address(bindAddr) ? SSDP.getIPv6Address() : SSDP.ADDRESS;
        return open(group, SSDP.PORT, bindAddr);
    }

    public void start() {
        thread = new Thread(this, getClass().getSimpleName() + "/" + getLocalAddress());
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    @Override
    public void run() {
        // stop() only clears the thread, so the loop ends after a pending receive returns. Closing
        // the socket makes the receive throw, which ends run at once.
        while (thread == Thread.currentThread()) {
            CastSSDPPacket packet;
            try {
                packet = receiveBDLink();
            } catch (IOException e) {
                return;
            }
            if (packet.isDiscover()) {
                searchReceived(packet);
            }
        }
    }

    /** Hands an M-SEARCH on, here to the device. */
    protected void searchReceived(CastSSDPPacket packet) {
        device.deviceSearchReceived(packet);
    }
}
