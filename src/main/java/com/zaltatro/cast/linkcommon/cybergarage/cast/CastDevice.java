/*
 * A cast device record that also advertises itself. CastControlPoint fills one from each accepted
 * packet, while the advertising side calls start: it listens for multicast searches on port 1900,
 * sends an alive from every host address, and starts a CastAdvertiser to repeat that every lease
 * time. Searches whose target and protocol contain this device's service type and protocol get a
 * unicast response to the sender. stop sends byebye from every host address, then shuts down the
 * search listener and the advertiser.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import android.text.TextUtils;

import com.zaltatro.cast.common.Logger;
import com.zaltatro.cast.linkcommon.cybergarage.net.HostInterface;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.device.SearchListener;
import com.zaltatro.cast.linkcommon.cybergarage.upnp.ssdp.SSDP;

public class CastDevice implements SearchListener {

    private static final String TAG = "CastDevice";
    private String mDeviceId;
    private String mServiceType;
    private String mIp;
    private int mPort;
    private String mProtocol;
    /**
     * Seconds between re-announcements; CastAdvertiser multiplies it by 1000 for its sleep, and it
     * is 0 until set.
     */
    private int mLeaseTime;
    private CastSSDPSearchSocketList mSsdpSearchSockList;
    private CastAdvertiser mAdvertiser;
    private String mSinkVersion;
    private String mMyName;
    private static final String PROTOCOL_VERSION = "1";

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getDeviceId() {
        return this.mDeviceId;
    }

    public void setLeaseTime(int leaseTime) {
        this.mLeaseTime = leaseTime;
    }

    public int getLeaseTime() {
        return this.mLeaseTime;
    }

    public void setServiceType(String serviceType) {
        this.mServiceType = serviceType;
    }

    public String getServiceType() {
        return this.mServiceType;
    }

    public String getIp() {
        return this.mIp;
    }

    public void setIp(String ip) {
        this.mIp = ip;
    }

    public int getPort() {
        return this.mPort;
    }

    public void setPort(int mPort) {
        this.mPort = mPort;
    }

    public String getMyName() {
        return mMyName;
    }

    public void setMyName(String myName) {
        this.mMyName = myName;
    }

    public String getSinkVersion() {
        return mSinkVersion;
    }

    public void setSinkVersion(String version) {
        this.mSinkVersion = version;
    }

    public void setProtocol(String protocol) {
        this.mProtocol = protocol;
    }

    public String getProtocol() {
        return this.mProtocol;
    }

    /**
     * Uses a new socket per call and sends an ssdp:alive notify carrying every identity field,
     * posted from bindAddr with a timeToLive argument of 0.
     */
    public void announce(String bindAddr) {
        CastSSDPNotifySocket notSock = new CastSSDPNotifySocket();
        CastSSDPNotifyRequest ssdpReq = new CastSSDPNotifyRequest();
        ssdpReq.setNTS("ssdp:alive");
        ssdpReq.setDeviceId(getDeviceId());
        ssdpReq.setService(getServiceType());
        ssdpReq.setProtocol(getProtocol());
        ssdpReq.setProtocolVersion(PROTOCOL_VERSION);
        ssdpReq.setIp(getIp());
        ssdpReq.setPort(String.valueOf(getPort()));
        ssdpReq.setMyName(getMyName());
        ssdpReq.setSinkVersion(getSinkVersion());
        Logger.d(TAG, " announce ssdpReq is : " + ssdpReq + " bindAddr is: " + bindAddr);
        notSock.post(ssdpReq, bindAddr, 0);
    }

    /**
     * Collects every host address first, then skips null and empty ones, so a host with no usable
     * address sends nothing.
     */
    public void announce() {
        int nAddr = HostInterface.getNHostAddresses();
        String[] indAddr = new String[nAddr];
        for (int i = 0; i < nAddr; i++) {
            indAddr[i] = HostInterface.getHostAddress(i);
        }
        for (String addr : indAddr) {
            if (addr != null && addr.length() != 0) {
                announce(addr);
            }
        }
    }

    /**
     * A byebye carries only id, service, protocol and protocol version, with no ip, port or name;
     * CastControlPoint removes devices by id alone, so that is enough.
     */
    public void byebye(String bindAddr) {
        CastSSDPNotifySocket notSock = new CastSSDPNotifySocket();
        CastSSDPNotifyRequest ssdpReq = new CastSSDPNotifyRequest();
        ssdpReq.setNTS("ssdp:byebye");
        ssdpReq.setDeviceId(getDeviceId());
        ssdpReq.setService(getServiceType());
        ssdpReq.setProtocol(getProtocol());
        ssdpReq.setProtocolVersion(PROTOCOL_VERSION);
        Logger.d(TAG, " byebye ssdpReq is : " + ssdpReq + " bindAddr is: " + bindAddr);
        notSock.post(ssdpReq, bindAddr, 0);
    }

    public void byebye() {
        int nAddr = HostInterface.getNHostAddresses();
        String[] indAddr = new String[nAddr];
        for (int i = 0; i < nAddr; i++) {
            indAddr[i] = HostInterface.getHostAddress(i);
        }
        for (String addr : indAddr) {
            if (addr != null && addr.length() > 0) {
                byebye(addr);
            }
        }
    }

    /**
     * Answers the searcher by unicast to the packet's remote address and port; returns true
     * whatever the post does.
     */
    public boolean postSearchResponse(CastSSDPPacket ssdpPacketReq) {
        CastSSDPSearchResponse ssdpRes = new CastSSDPSearchResponse();
        ssdpRes.setDeviceId(getDeviceId());
        ssdpRes.setService(getServiceType());
        ssdpRes.setProtocol(getProtocol());
        ssdpRes.setProtocolVersion(PROTOCOL_VERSION);
        ssdpRes.setIp(getIp());
        ssdpRes.setPort(String.valueOf(getPort()));
        ssdpRes.setMyName(getMyName());
        ssdpRes.setSinkVersion(getSinkVersion());
        String remoteAddr = ssdpPacketReq.getRemoteAddress();
        int remotePort = ssdpPacketReq.getRemotePort();

        CastSSDPSearchResponseSocket resSock = new CastSSDPSearchResponseSocket();
        Logger.d(TAG, " postSearchResponse ssdpRes is : " + ssdpRes + " remoteAddr is: " + remoteAddr);
        resSock.post(remoteAddr, remotePort, ssdpRes);
        return true;
    }

    /**
     * Matching uses contains, not equality as CastControlPoint does: with service type "abc", a
     * search target of "urn:abc:1" passes. An empty value on either side drops the search.
     */
    public void deviceSearchResponse(CastSSDPPacket ssdpPacket) {

        Logger.d(TAG, "deviceSearchResponse, ssdpPacket:" + ssdpPacket);
        String searchTarget = ssdpPacket.getSearchTarget();
        String protocol = ssdpPacket.getProtocol();
        if (TextUtils.isEmpty(searchTarget)
                || TextUtils.isEmpty(getServiceType())
                || !searchTarget.contains(getServiceType())) {
            Logger.d(TAG, "deviceSearchResponse, searchTarget:" + searchTarget + " getServiceType " + getServiceType());
            return;
        }
        if (TextUtils.isEmpty(protocol)
                || TextUtils.isEmpty(getProtocol())
                || !protocol.contains(getProtocol())) {
            Logger.d(TAG, "deviceSearchResponse, protocol:" + protocol + " getProtocol() " + getProtocol());
            return;
        }


        postSearchResponse(ssdpPacket);
    }

    /**
     * Called by the search socket list for each received search, on that list's thread.
     */
    @Override
    public void bdlinkDeviceSearchReceived(CastSSDPPacket packet) {

        deviceSearchResponse(packet);
    }

    /**
     * The stop(true) at the start sends a byebye even on the first start. If the search sockets
     * fail to open it returns false before any alive is sent or the advertiser started. The
     * listener is added before the list starts, so no early search is missed.
     */
    public boolean start() {
        stop(true);
        mSsdpSearchSockList = new CastSSDPSearchSocketList(null, 1900, "239.250.250.250", SSDP.getIPv6Address());
        if (!mSsdpSearchSockList.open()) {
            return false;
        }
        mSsdpSearchSockList.addSearchListener(this);
        mSsdpSearchSockList.start();
        announce();
        // A new advertiser each start; the previous one was stopped and dropped by stop(true)
        // above.
        mAdvertiser = new CastAdvertiser(this);
        mAdvertiser.start();
        return true;
    }

    /**
     * The byebye goes out before the sockets close. The search socket list is not set to null, so
     * each later stop calls stop, close and clear on it again.
     */
    private boolean stop(boolean sendByeBye) {
        if (sendByeBye) {
            byebye();
        }

        if (mSsdpSearchSockList != null) {
            mSsdpSearchSockList.stop();
            mSsdpSearchSockList.close();
            mSsdpSearchSockList.clear();
        }

        if (mAdvertiser != null) {
            mAdvertiser.stop();
            mAdvertiser = null;
        }
        return true;
    }

    public boolean stop() {
        return stop(true);
    }

    @Override
    public String toString() {
        return "Device{" +
                ", mDeviceId='" + mDeviceId + '\'' +
                ", mServiceType='" + mServiceType + '\'' +
                ", mIp='" + mIp + '\'' +
                ", mPort='" + mPort + '\'' +
                ", mProtocol='" + mProtocol + '\'' +
                ", mLeaseTime='" + mLeaseTime + '\'' +
                ", mSinkVersion='" + mSinkVersion + '\'' +
                ", mMyName='" + mMyName + '\'' +
                '}';
    }
}
