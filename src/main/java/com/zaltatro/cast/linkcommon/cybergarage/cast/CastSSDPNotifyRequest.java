/*
 * A NOTIFY request to "*" whose fields are all stored as named headers: each setter writes one
 * header and the matching getter reads it back through getHeaderValue. CastDevice fills it for
 * alive and byebye announcements, and CastSSDPNotifySocket sets the multicast host just before
 * posting.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

public class CastSSDPNotifyRequest extends CastSSDPRequest {

    public CastSSDPNotifyRequest() {
        setMethod("NOTIFY");
        setURI("*");
    }

    /**
     * CastDevice sends "ssdp:alive" or "ssdp:byebye"; the receiving control point branches on
     * isAlive and isByeBye.
     */
    public void setNTS(String type) {
        setHeader("NTS", type);
    }

    public String getNTS() {
        return getHeaderValue("NTS");
    }

    public void setDeviceId(String deviceId) {
        setHeader("DEVICEID", deviceId);
    }

    public String getDeviceId() {
        return getHeaderValue("DEVICEID");
    }

    public void setService(String service) {
        setHeader("SERVICE", service);
    }

    public String getService() {
        return getHeaderValue("SERVICE");
    }

    public void setProtocolVersion(String protocolVersion) {
        setHeader("PROTOCOLVERSION", protocolVersion);
    }

    public String getProtocolVersion() {
        return getHeaderValue("PROTOCOLVERSION");
    }

    public void setIp(String ip) {
        setHeader("IP", ip);
    }

    public String getIp() {
        return getHeaderValue("IP");
    }

    /**
     * Sent as text; the receiving control point parses it with Integer.parseInt and drops the
     * packet when that fails.
     */
    public void setPort(String port) {
        setHeader("PORT", port);
    }

    public String getPort() {
        return getHeaderValue("PORT");
    }

    public void setMyName(String myName) {
        setHeader("MYNAME", myName);
    }

    public String getMyName() {
        return getHeaderValue("MYNAME");
    }

    public void setSinkVersion(String sinkVersion) {
        setHeader("SINKVERSION", sinkVersion);
    }

    public String getSinkVersion() {
        return getHeaderValue("SINKVERSION");
    }

    public void setSourceVersion(String sourceVersion) {
        setHeader("SOURCEVERSION", sourceVersion);
    }

    public String getSourceVersion() {
        return getHeaderValue("SOURCEVERSION");
    }

    /**
     * Compared by exact equality in CastControlPoint and by contains in
     * CastDevice.deviceSearchResponse.
     */
    public void setProtocol(String protocol) {
        setHeader("PROTOCOL", protocol);
    }

    public String getProtocol() {
        return getHeaderValue("PROTOCOL");
    }
}
