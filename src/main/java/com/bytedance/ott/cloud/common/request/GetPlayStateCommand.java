/*
 * get_play_state command that carries a request_id string.
 */
package com.bytedance.ott.cloud.common.request;

import com.google.gson.annotations.SerializedName;

public final class GetPlayStateCommand extends SenderInfo {
    public GetPlayStateCommand() {
        super("get_play_state");
    }

    /**
     * Stays null when absent, and OnPlayStateCommand has a request_id field with the same key that
     * setRequestId fills.
     */
    @SerializedName("request_id")
    private String requestId;

    public final String getRequestId() {
        return requestId;
    }
}
