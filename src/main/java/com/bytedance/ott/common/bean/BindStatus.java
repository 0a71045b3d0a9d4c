/*
 * Binding states, each carrying the int code that getValue returns, running from UNKNOWN at -1 to
 * ALL at 3.
 */
package com.bytedance.ott.common.bean;

public enum BindStatus {
    UNKNOWN(-1),
    UNBIND(0),
    DEVICE(1),
    USER(2),
    ALL(3);

    private final int value;

    private BindStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
