/*
 * Receives a command name together with its payload as a JSONObject.
 */
package com.bytedance.ott.common.api.spi;

import org.json.JSONObject;

public interface JsonMessageListener {
    void onMessage(String command, JSONObject content);
}
