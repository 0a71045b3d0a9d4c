/*
 * Lists the message kinds, each with the lowercase string that getValue returns.
 */
package com.bytedance.ott.cloud.common.sender;

public enum MessageType {
    /**
     * Each constant's string is its own name in lowercase, so SYNC gives "sync".
     */
    UNKNOWN("unknown"),
    CONNECT("connect"),
    DISCONNECT("disconnect"),
    SYNC("sync");

    private final String value;

    MessageType(final String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
