/*
 * Message action strings; WEB_EVENT's getValue is "webEvent".
 */
package com.bytedance.ott.webcast.common.bean;

public enum WebMessageAction {
    WEB_EVENT("webEvent");

    private final String value;

    WebMessageAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
