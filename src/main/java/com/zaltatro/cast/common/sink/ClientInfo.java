/*
 * Public fields that describe a sender, filled by a protocol stack and handed to preemption
 * listeners and through CastInfo.clientInfo.
 */
package com.zaltatro.cast.common.sink;

/**
 * The sender of a cast.
 */
public class ClientInfo {
    public String clientID;
    public String name;
    public String icon;
    public int sourceType;
    public int mirrorSourceType;
    public String ip;

    @Override
    public String toString() {
        return "ClientInfo{clientID=" + clientID + ", name=" + name + ", ip=" + ip
                + ", sourceType=" + sourceType + ", mirrorSourceType=" + mirrorSourceType + "}";
    }
}
