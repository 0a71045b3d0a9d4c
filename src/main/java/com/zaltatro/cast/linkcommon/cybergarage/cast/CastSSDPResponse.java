/*
 * Builds an HTTP 1.1 response carrying the cast discovery fields as named headers. Each setter
 * writes one header through setHeader, and each getter reads it back with getHeaderValue. The
 * header names match the ones CastSSDPPacket looks up in received bytes, so a response built here
 * can be read by those packet getters on the receiving side. getHeader produces the complete text
 * to send: the status line, then the headers, then a terminating line break and no body.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.linkcommon.cybergarage.http.HTTPResponse;

public class CastSSDPResponse extends HTTPResponse {

    /**
     * Only the version is fixed here; subclasses such as CastSSDPSearchResponse set the status
     * code.
     */
    public CastSSDPResponse() {
        setVersion("1.1");
    }

    ////////////////////////////////////////////////
    // NTS
    ////////////////////////////////////////////////

    public void setNTS(String type) {
        // Stored under "NTS", which CastSSDPPacket.getNTS reads for its alive and byebye checks.
        setHeader("NTS", type);
    }

    public String getNTS() {
        return getHeaderValue("NTS");
    }

    ////////////////////////////////////////////////
    // ControlDeviceID
    ////////////////////////////////////////////////

    public void setDeviceId(String id) {
        // The header name is "DEVICEID", spelled as CastSSDPPacket.getDeviceId expects; renaming
        // one side breaks the match.
        setHeader("DEVICEID", id);
    }

    public String getDeviceId() {
        return getHeaderValue("DEVICEID");
    }

    ////////////////////////////////////////////////
    // ControlService
    ////////////////////////////////////////////////

    public void setService(String service) {
        setHeader("SERVICE", service);
    }

    public String getService() {
        return getHeaderValue("SERVICE");
    }

    ////////////////////////////////////////////////
    // ControlProtocolVersion
    ////////////////////////////////////////////////

    public void setProtocolVersion(String version) {
        setHeader("PROTOCOLVERSION", version);
    }

    public String getProtocolVersion() {
        return getHeaderValue("PROTOCOLVERSION");
    }

    ////////////////////////////////////////////////
    // ControlSearchTarget
    ////////////////////////////////////////////////

    public void setSearchTarget(String target) {
        setHeader("SEARCHTARGET", target);
    }

    public String getSearchTarget() {
        return getHeaderValue("SEARCHTARGET");
    }

    ////////////////////////////////////////////////
    // ControlIP
    ////////////////////////////////////////////////

    public void setIp(String ip) {
        // The address and the port are passed as plain strings, and no format check is made here.
        setHeader("IP", ip);
    }

    public String getIp() {
        return getHeaderValue("IP");
    }

    ////////////////////////////////////////////////
    // ControlPort
    ////////////////////////////////////////////////

    public void setPort(String port) {
        // The port is kept as text, not a number, matching CastSSDPPacket.getPort, which also
        // returns a String.
        setHeader("PORT", port);
    }

    public String getPort() {
        return getHeaderValue("PORT");
    }

    ////////////////////////////////////////////////
    // ControlMyName
    ////////////////////////////////////////////////
    public void setMyName(String myName) {
        setHeader("MYNAME", myName);
    }

    public String getMyName() {
        return getHeaderValue("MYNAME");
    }

    ////////////////////////////////////////////////
    // ControlSinkVersion
    ////////////////////////////////////////////////
    public void setSinkVersion(String version) {
        setHeader("SINKVERSION", version);
    }

    public String getSinkVersion() {
        return getHeaderValue("SINKVERSION");
    }

    ////////////////////////////////////////////////
    // ControlSourceVersion
    ////////////////////////////////////////////////
    public void setSourceVersion(String version) {
        setHeader("SOURCEVERSION", version);
    }

    public String getSourceVersion() {
        return getHeaderValue("SOURCEVERSION");
    }

    ////////////////////////////////////////////////
    // ControlProtocol
    ////////////////////////////////////////////////
    public void setProtocol(String protocol) {
        setHeader("PROTOCOL", protocol);
    }

    public String getProtocol() {
        return getHeaderValue("PROTOCOL");
    }

    ////////////////////////////////////////////////
    // getHeader
    ////////////////////////////////////////////////

    @Override
    public String getHeader() {
        // Overrides the inherited header text so the output is the status line and the header
        // lines only, with nothing else added.
        StringBuffer str = new StringBuffer();
        str.append(getStatusLineString());
        str.append(getHeaderString());
        // The extra CRLF after the header lines gives the blank line that ends an HTTP header
        // block; senders such as CastSSDPSearchResponseSocket.post send this string with an empty
        // body.
        str.append("\r\n");
        return str.toString();
    }
}
