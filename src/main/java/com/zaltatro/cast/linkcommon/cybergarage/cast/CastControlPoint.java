/*
 * Discovers cast devices over SSDP and keeps them in a map keyed by device id. start opens the
 * notify sockets (multicast alive and byebye) and the search response sockets, hands each list
 * this control point, and sends a search. Incoming packets come back through notifyReceived and
 * searchResponseReceived, which drop any packet whose protocol or service is not exactly equal to
 * the configured values before a device is added or removed. Every map change made through
 * addDevice or removeDevice happens under a write lock and fires the registered listeners while
 * that lock is held. Protocol and search target should be set before start, because a null value
 * makes every packet fail the equality checks and also goes out in the search request.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import android.text.TextUtils;

import com.zaltatro.cast.common.Dispatcher;
import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.common.SourceMonitorUtils;
import com.zaltatro.cast.common.source.ServiceInfo;
import com.zaltatro.cast.common.utils.DLNAOptionUtils;
import com.zaltatro.cast.linkcommon.cybergarage.util.ListenerList;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CastControlPoint {

    private static final String TAG = "CastControlPoint";
    private CastSSDPNotifySocketList mSsdpNotifySocketList;
    private CastSSDPSearchResponseSocketList mSsdpSearchResponseSocketList;
    private boolean mIsStart = false;
    private ListenerList deviceChangeListenerList;
    /**
     * Serializes add and remove together with their listener callbacks; the map is itself
     * concurrent, so clearDeviceList and onDeviceOffline's iteration read or clear it without this
     * lock.
     */
    private final ReentrantReadWriteLock devLock;
    /**
     * Keyed by device id; a second alive or search response for the same id replaces the entry,
     * and listeners get deviceAdded again.
     */
    private final ConcurrentHashMap<String, CastDevice> mDeviceMap = new ConcurrentHashMap<>();

    private String mSourceVersion;
    private String mProtocol;
    private String mSearchTarget;
    /**
     * Sent as the protocol version header of every search request.
     */
    private static final String PROTOCOL_VERSION = "1";

    public CastControlPoint() {
        this.deviceChangeListenerList = new ListenerList();
        this.devLock = new ReentrantReadWriteLock();
        this.mSsdpNotifySocketList = new CastSSDPNotifySocketList(null);
        this.mSsdpSearchResponseSocketList = new CastSSDPSearchResponseSocketList(null);
    }

    private CastSSDPNotifySocketList getSSDPNotifySocketList() {
        return this.mSsdpNotifySocketList;
    }

    private CastSSDPSearchResponseSocketList getSSDPSearchResponseSocketList() {
        return this.mSsdpSearchResponseSocketList;
    }

    public String getSourceVersion() {
        return mSourceVersion;
    }

    public void setSourceVersion(String version) {
        this.mSourceVersion = version;
    }

    public String getProtocol() {
        return mProtocol;
    }

    public void setProtocol(String mProtocol) {
        this.mProtocol = mProtocol;
    }

    public String getSearchTarget() {
        return this.mSearchTarget;
    }

    public void setSearchTarget(String mSearchTarget) {
        this.mSearchTarget = mSearchTarget;
    }

    /**
     * Listeners are told before the put and while the write lock is held, so another thread's add
     * or remove waits until every callback returns; the lock is reentrant, so a callback on this
     * thread may add or remove again.
     */
    private void addDevice(CastDevice dev) {
        if (dev == null) {
            return;
        }
        this.devLock.writeLock().lock();
        try {
            performAddDeviceListener(dev);
            this.mDeviceMap.put(dev.getDeviceId(), dev);
        } finally {
            this.devLock.writeLock().unlock();
        }
    }

    /**
     * Turns an alive or search response packet into a CastDevice; the protocol and service checks
     * use exact equality, so a service that only contains the search target is still dropped.
     */
    private void addDevice(CastSSDPPacket ssdpPacket) {
        Logger.d(TAG, " addDevice ssdpPacket is " + ssdpPacket);
        if (ssdpPacket == null) {
            Logger.d(TAG, " addDevice ssdpPacket is null");
            return;
        }
        String protocol = ssdpPacket.getProtocol();
        if (TextUtils.isEmpty(protocol) || !protocol.equals(getProtocol())) {
            Logger.d(TAG, " addDevice protocol error");
            return;
        }
        String service = ssdpPacket.getService();
        if (TextUtils.isEmpty(service) || !service.equals(getSearchTarget())) {
            Logger.d(TAG, " addDevice service error");
            return;
        }
        // The monitoring event is recorded once both checks pass, even when the port check below
        // then drops the packet.
        Map<String, String> dimension = new HashMap<>();
        dimension.put("ssdp_packet", ssdpPacket.toString());
        dimension.put("ssdp_type", "alive");
        SourceMonitorUtils.trackSsdpBrowseEvent("ssdp_receive_success", dimension);
        // A fresh record is built for every accepted packet; its lease time is never set here and
        // stays 0.
        CastDevice cd = new CastDevice();
        cd.setDeviceId(ssdpPacket.getDeviceId());
        cd.setServiceType(ssdpPacket.getService());
        cd.setProtocol(ssdpPacket.getProtocol());
        cd.setIp(ssdpPacket.getIp());
        // A missing or non-numeric port drops the packet; the receiving thread goes on.
        try {
            cd.setPort(Integer.parseInt(ssdpPacket.getPort()));
        } catch (NumberFormatException e) {
            Logger.d(TAG, " addDevice port error");
            return;
        }
        cd.setMyName(ssdpPacket.getMyName());
        cd.setSinkVersion(ssdpPacket.getSinkVersion());
        addDevice(cd);
    }

    /**
     * Only the device id from a byebye packet is used; an id not in the map fires no listener,
     * though the monitoring event is still recorded.
     */
    private void removeDevice(CastSSDPPacket ssdpPacket) {
        Logger.d(TAG, " removeDevice ssdpPacket is " + ssdpPacket);
        if (ssdpPacket == null) {
            Logger.d(TAG, " removeDevice ssdpPacket is null");
            return;
        }
        String protocol = ssdpPacket.getProtocol();
        if (TextUtils.isEmpty(protocol) || !protocol.equals(getProtocol())) {
            Logger.d(TAG, " removeDevice protocol error");
            return;
        }
        String service = ssdpPacket.getService();
        if (TextUtils.isEmpty(service) || !service.equals(getSearchTarget())) {
            Logger.d(TAG, " removeDevice service error");
            return;
        }
        Map<String, String> dimension = new HashMap<>();
        dimension.put("ssdp_packet", ssdpPacket.toString());
        dimension.put("ssdp_type", "byebye");
        SourceMonitorUtils.trackSsdpBrowseEvent("ssdp_receive_success", dimension);
        String uuid = ssdpPacket.getDeviceId();
        this.devLock.writeLock().lock();
        try {
            // The lookup, the callback and the removal all run under the write lock, so an add for
            // the same id on another thread cannot slip in between them.
            if (this.mDeviceMap.containsKey(uuid)) {
                performRemoveDeviceListener(this.mDeviceMap.get(uuid));
                this.mDeviceMap.remove(uuid);
            }
        } finally {
            this.devLock.writeLock().unlock();
        }
    }

    /**
     * Fires deviceRemoved without first checking that the device is still in the map.
     */
    private void removeDevice(CastDevice dev) {
        this.devLock.writeLock().lock();
        try {
            performRemoveDeviceListener(dev);
            this.mDeviceMap.remove(dev.getDeviceId());
        } finally {
            this.devLock.writeLock().unlock();
        }
    }

    public void addDeviceChangeListener(CastDeviceChangeListener listener) {
        this.deviceChangeListenerList.add(listener);
    }

    public void removeDeviceChangeListener(CastDeviceChangeListener listener) {
        this.deviceChangeListenerList.remove(listener);
    }

    /**
     * Listener count is read once and callbacks run in list order; internal callers hold the write
     * lock, but a direct public call does not take it.
     */
    public void performAddDeviceListener(CastDevice dev) {
        int listenerSize = this.deviceChangeListenerList.size();
        for (int n = 0; n < listenerSize; n++) {
            ((CastDeviceChangeListener) this.deviceChangeListenerList.get(n)).deviceAdded(dev);
        }
    }

    public void performRemoveDeviceListener(CastDevice dev) {
        int listenerSize = this.deviceChangeListenerList.size();
        for (int n = 0; n < listenerSize; n++) {
            ((CastDeviceChangeListener) this.deviceChangeListenerList.get(n)).deviceRemoved(dev);
        }
    }

    /**
     * Packets that are neither alive nor byebye are ignored.
     */
    public void notifyReceived(CastSSDPPacket ssdpPacket) {
        if (ssdpPacket.isAlive()) {
            addDevice(ssdpPacket);
        } else if (ssdpPacket.isByeBye()) {
            removeDevice(ssdpPacket);
        }
    }

    /**
     * A search response is handled exactly like an alive notify, so it passes the same protocol
     * and service checks.
     */
    public void searchResponseReceived(CastSSDPPacket ssdpPacket) {
        addDevice(ssdpPacket);
    }

    /**
     * The request carries protocol, search target, source version and protocol version. With cycle
     * search enabled it is handed to the shared Dispatcher under the key bdlink_browse with the
     * arguments 5 and 0, instead of being posted at once.
     */
    public void search() {
        CastSSDPSearchRequest msReq = new CastSSDPSearchRequest();
        msReq.setProtocol(getProtocol());
        msReq.setSearchTarget(getSearchTarget());
        msReq.setSourceVersion(getSourceVersion());
        msReq.setProtocolVersion(PROTOCOL_VERSION);
        CastSSDPSearchResponseSocketList ssdpSearchResponseSocketList = getSSDPSearchResponseSocketList();
        if (DLNAOptionUtils.isEnableSsdpCycleSearch()) {
            Dispatcher.getInstance().schedule("bdlink_browse", new Runnable() {
                @Override
                public void run() {
                    if (ssdpSearchResponseSocketList != null) {
                        ssdpSearchResponseSocketList.post(msReq);
                    }
                }
            }, 5, 0);
        } else {
            ssdpSearchResponseSocketList.post(msReq);
        }
    }

    /**
     * Calling stop first lets start be repeated; sockets are reopened from scratch. The search
     * goes out only after the response sockets are started, so replies have a listener, and
     * isStart turns true only when both socket lists opened.
     */
    public boolean start() {
        Logger.d(TAG, " start begin");
        stop();
        CastSSDPNotifySocketList notSock = getSSDPNotifySocketList();
        if (!notSock.open()) {
            Logger.w(TAG, " ssdp notify socket open failed");
            SourceMonitorUtils.trackSsdpErrorEvent("ssdp_start_browse_failed", 1001, "ssdp notify socket open failed");
            return false;
        }
        notSock.setControlPoint(this);
        notSock.start();
        CastSSDPSearchResponseSocketList searchResponseSocketList = getSSDPSearchResponseSocketList();
        // If this fails, the notify sockets opened above are stopped and closed again, and
        // isStart() stays false.
        if (!searchResponseSocketList.open(0)) {
            Logger.i(TAG, " ssdp search response socket open failed");
            stop();
            SourceMonitorUtils.trackSsdpErrorEvent("ssdp_start_browse_failed", 1002, "ssdp search response socket open failed");
            return false;
        }
        searchResponseSocketList.setControlPoint(this);
        searchResponseSocketList.start();

        search();
        this.mIsStart = true;
        Logger.i(TAG, " start end");
        return true;
    }

    /**
     * Stops, closes and clears both socket lists whether or not they were opened, then always
     * returns true; the device map is kept, and clearDeviceList empties it.
     */
    public boolean stop() {
        Logger.i(TAG, " stop begin");

        CastSSDPNotifySocketList notSock = getSSDPNotifySocketList();
        notSock.stop();
        notSock.close();
        notSock.clear();

        CastSSDPSearchResponseSocketList searchResponseSocketList = getSSDPSearchResponseSocketList();
        searchResponseSocketList.stop();
        searchResponseSocketList.close();
        searchResponseSocketList.clear();

        this.mIsStart = false;
        Logger.i(TAG, " stop end");
        return true;
    }

    public boolean isStart() {
        return mIsStart;
    }

    /**
     * Empties the map without the write lock and without telling any listener.
     */
    public void clearDeviceList() {
        this.mDeviceMap.clear();
    }

    /**
     * Matches by ip and port rather than by device id, so every stored device sharing both values
     * is removed and reported to the listeners; removing during the iteration is allowed because
     * the map is a ConcurrentHashMap.
     */
    public void onDeviceOffline(ServiceInfo serviceInfo) {
        if (serviceInfo == null) {
            return;
        }

        for (Map.Entry<String, CastDevice> entry : mDeviceMap.entrySet()) {
            CastDevice dev = entry.getValue();

            if (serviceInfo.ip.equals(dev.getIp()) && serviceInfo.port == dev.getPort()) {
                removeDevice(dev);
            }
        }
    }
}
