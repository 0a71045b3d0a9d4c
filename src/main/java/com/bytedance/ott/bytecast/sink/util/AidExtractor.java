/*
 * Reads the integer "aid" entry from a Device2's common parameters and returns 0 whenever the
 * message or its parameters are null.
 */
package com.bytedance.ott.bytecast.sink.util;

import com.bytedance.ott.common.api.spi.Device2;

import org.json.JSONObject;

public final class AidExtractor {
    public static int getAid(Device2 message) {
        if (message != null) {
            JSONObject commonParams = message.getCommonParams();
            if (commonParams != null) {
                // optInt also returns 0 when the key is missing or its value is not numeric, while
                // a numeric string such as "42" yields 42.
                return commonParams.optInt("aid", 0);
            }
        }
        return 0;
    }
}
