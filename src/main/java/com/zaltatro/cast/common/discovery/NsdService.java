/*
 * A value object for one DNS-SD service, built from a JmDNS ServiceInfo or from explicit parts.
 * Its fields are final and are read through getters; NsdListener callbacks receive it.
 */
package com.zaltatro.cast.common.discovery;

import java.net.Inet4Address;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.ServiceInfo;

/**
 * One DNS-SD service: name, type ("_name._tcp."), host address, port and TXT entries.
 */
public class NsdService {
    private final String mName;
    private final String mType;
    private final String mHost;
    private final int mPort;
    private final Map<String, String> mAttrs;

    /** From a JmDNS service; the type loses its "local." domain, the host is its first IPv4 address. */
    public NsdService(ServiceInfo info) {
        mName = info.getName();
        String type = info.getType();
        // Example: "_name._tcp.local." becomes "_name._tcp.", and a type with no "local." ending
        // is kept whole.
        mType = type.endsWith("local.") ? type.substring(0, type.length() - "local.".length()) : type;
        Inet4Address[] addrs = info.getInet4Addresses();
        // A service with no IPv4 address gets a null host.
        mHost = addrs.length > 0 ? addrs[0].getHostAddress() : null;
        mPort = info.getPort();
        // The TXT entries go into a map this object owns, so later changes to info do not reach
        // it.
        mAttrs = new HashMap<>();
        for (Enumeration<String> names = info.getPropertyNames(); names.hasMoreElements(); ) {
            String key = names.nextElement();
            mAttrs.put(key, info.getPropertyString(key));
        }
    }

    public NsdService(String name, String type, String host, int port, Map<String, String> attrs) {
        mName = name;
        mType = type;
        mHost = host;
        mPort = port;
        // Null attrs become an immutable empty map, so getAttrs never returns null; a map that is
        // given is kept by reference.
        mAttrs = attrs == null ? Collections.<String, String>emptyMap() : attrs;
    }

    public NsdService(String name, String type, String host) {
        // Gives port 0 and no TXT entries.
        this(name, type, host, 0, null);
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public Map<String, String> getAttrs() {
        // Returns the stored map itself; editing the empty one throws
        // UnsupportedOperationException.
        return mAttrs;
    }

    @Override
    public String toString() {
        return "NsdService{name=" + mName + ", type=" + mType + ", host=" + mHost + ", port=" + mPort
                + ", attrs=" + mAttrs + "}";
    }
}
