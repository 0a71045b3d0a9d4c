/*
 * Names the alive and byebye notification subtypes. Each test matches by prefix and returns false
 * for null.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp.device;

public class NTS {
    public static final String ALIVE = "ssdp:alive";
    public static final String BYEBYE = "ssdp:byebye";

    public static boolean isAlive(String value) {
        return value != null && value.startsWith(ALIVE);
    }

    public static boolean isByeBye(String value) {
        return value != null && value.startsWith(BYEBYE);
    }
}
