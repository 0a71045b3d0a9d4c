/*
 * Web-side action strings; WebEventMessage uses ON_EVENT, so its envelope action is "onEvent".
 */
package com.bytedance.ott.webcast.common.bean;

public enum WebEventAction {
    ON_BROWSER_RESULT("onBrowserResult"),
    ON_EVENT("onEvent"),
    ACK("ack");

    private final String value;

    WebEventAction(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
