/*
 * Device kinds with fixed integer codes; UNKNOWN is 0 and getValue returns the code.
 */
package com.bytedance.ott.webcast.common.bean;

public enum DeviceType {
    UNKNOWN(0),
    HISENSE_DLNA(1),
    BDLINK(2);

    private final int value;

    DeviceType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
