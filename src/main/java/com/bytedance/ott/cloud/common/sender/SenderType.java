/*
 * Maps sender roles to int codes, with UNKNOWN at -1 and SERVER, MOBILE and TV running from 0 to
 * 2.
 */
package com.bytedance.ott.cloud.common.sender;

public enum SenderType {
    UNKNOWN(-1),
    SERVER(0),
    MOBILE(1),
    TV(2);

    private final int value;

    SenderType(final int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
