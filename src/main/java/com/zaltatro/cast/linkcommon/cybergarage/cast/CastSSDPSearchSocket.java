package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.SearchListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.HTTPMUSocket;
import com.zaltatro.cast.linkcommon.cybergarage.util.ListenerList;

import java.io.IOException;

/** Listens on the BDLink SSDP group of one local address and hands each M-SEARCH to the search listeners. */
public class CastSSDPSearchSocket extends HTTPMUSocket implements Runnable {
    private final ListenerList searchListeners = new ListenerList();
    private volatile Thread thread;

    public void addSearchListener(SearchListener listener) {
        searchListeners.add(listener);
    }

    public void start() {
        thread = new Thread(this, "CastSSDPSearchSocket/" + getLocalAddress());
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    @Override
    public void run() {
        while (thread == Thread.currentThread()) {
            CastSSDPPacket packet;
            try {
                packet = receiveBDLink();
            } catch (IOException e) {
                return;
            }
            if (packet.isDiscover()) {
                for (Object listener : searchListeners) {
                    ((SearchListener) listener).bdlinkDeviceSearchReceived(packet);
                }
            }
        }
    }
}
