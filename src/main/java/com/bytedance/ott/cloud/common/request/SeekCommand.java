/*
 * seek command that carries a target position under the position key.
 */
package com.bytedance.ott.cloud.common.request;

import com.google.gson.annotations.SerializedName;

public final class SeekCommand extends SenderInfo {
    public SeekCommand() {
        super("seek");
    }

    /**
     * -1 marks that no position was given, because a parsed command without this key keeps the
     * initial value.
     */
    @SerializedName("position")
    private Long position = -1L;

    public final Long getPosition() {
        return position;
    }
}
