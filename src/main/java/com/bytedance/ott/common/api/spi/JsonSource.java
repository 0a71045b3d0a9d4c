/*
 * A named source that takes its parameters as a JSONObject.
 */
package com.bytedance.ott.common.api.spi;

import org.json.JSONObject;

public interface JsonSource {
    String getName();

    void setParams(JSONObject params);
}
