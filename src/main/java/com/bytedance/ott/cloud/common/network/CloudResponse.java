/*
 * Base for parsed cloud responses that reads status_code and decides success from it.
 */
package com.bytedance.ott.cloud.common.network;

import com.google.gson.annotations.SerializedName;

public class CloudResponse {
    /**
     * Starts at -1, so a parsed response that lacks status_code reads as a failure.
     */
    @SerializedName("status_code")
    private Integer statusCode = -1;

    public final Integer getStatusCode() {
        return statusCode;
    }

    public final boolean isSuccess() {
        // The null check must come first because comparing with 0 unboxes the Integer, and only
        // exactly 0 counts as success.
        return statusCode != null && statusCode == 0;
    }
}
