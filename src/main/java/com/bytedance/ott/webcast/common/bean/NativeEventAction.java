/*
 * Native-side actions with their wire strings. getValue returns the string, e.g. "startSearch" for
 * START_SEARCH.
 */
package com.bytedance.ott.webcast.common.bean;

public enum NativeEventAction {
    START_SEARCH("startSearch"),
    STOP_SEARCH("stopSearch"),
    OPEN_SCHEMA("openSchema"),
    SEND_EVENT("sendEvent");

    private final String value;

    NativeEventAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
