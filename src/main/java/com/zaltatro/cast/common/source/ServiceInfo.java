package com.zaltatro.cast.common.source;

/**
 * A receiver seen by the sender-side browse.
 */
public class ServiceInfo {
    public String ip;
    public int port;

    @Override
    public String toString() {
        return "ServiceInfo{ip=" + ip + ", port=" + port + "}";
    }
}
