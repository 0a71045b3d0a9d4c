package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.SearchListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.SSDPSearchSocket;
import com.zaltatro.cast.linkcommon.cybergarage.util.ListenerList;

/** Listens on the BDLink SSDP group of one local address and hands each M-SEARCH to the search listeners. */
public class CastSSDPSearchSocket extends SSDPSearchSocket {
    private final ListenerList searchListeners = new ListenerList();

    public CastSSDPSearchSocket() {
        super(null);
    }

    public void addSearchListener(SearchListener listener) {
        searchListeners.add(listener);
    }

    @Override
    protected void searchReceived(CastSSDPPacket packet) {
        for (Object listener : searchListeners) {
            ((SearchListener) listener).bdlinkDeviceSearchReceived(packet);
        }
    }
}
