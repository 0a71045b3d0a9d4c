/*
 * Receives a single JSONObject result on the webcast side.
 */
package com.bytedance.ott.webcast.common.callback;

import org.json.JSONObject;

public interface JsonCallback {

    void onResult(JSONObject jsonObject);
}
