/*
 * Receives a single JSONObject result from the sink side.
 */
package com.bytedance.ott.sink.api;

import org.json.JSONObject;

public interface SinkJsonCallback {

    void onResult(JSONObject jsonObject);
}
