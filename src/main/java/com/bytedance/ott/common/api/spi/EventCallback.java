/*
 * Receives a named event and its params string from a Device2.
 */
package com.bytedance.ott.common.api.spi;

public interface EventCallback {
    void onEvent(Device2 device, String event, String params);
}
