/*
 * A mutable holder filled field by field. No constructor sets anything, so an unset port reads 0
 * and unset strings read null.
 */
package com.zaltatro.cast.common.sink;

/**
 * A link service: this receiver's own (advertised over DNS-SD) or a sender's.
 */
public class ServiceInfo {
    public String name;
    public String ip;
    public int port;
    public String types;
    public String protocols;
    public String data;
    public String bdlinkVersion;
    public String bytelinkVersion;
    public int portMirror;
    public int width;
    public int height;
    public int fps;

    @Override
    public String toString() {
        // Leaves out data, width, height and fps.
        return "ServiceInfo{name=" + name + ", ip=" + ip + ", port=" + port + ", types=" + types
                + ", protocols=" + protocols + ", bdlinkVersion=" + bdlinkVersion
                + ", bytelinkVersion=" + bytelinkVersion + ", portMirror=" + portMirror + "}";
    }
}
