/*
 * getValue gives -1 for FAILED and 0 for SUCCESS.
 */
package com.bytedance.ott.webcast.common.bean;

public enum WebErrorCode {
    FAILED(-1),
    SUCCESS(0);

    private final int value;

    WebErrorCode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
