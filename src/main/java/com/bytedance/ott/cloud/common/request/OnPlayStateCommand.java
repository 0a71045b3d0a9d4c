/*
 * on_play_state command whose setters fill in a request id, a playback position and duration,
 * resolution details and a play-state code, each stored under its own JSON key.
 */
package com.bytedance.ott.cloud.common.request;

import com.bytedance.ott.cloud.common.bean.CloudPlayState;
import com.bytedance.ott.common.bean.ResolutionInfo;
import com.google.gson.annotations.SerializedName;

public final class OnPlayStateCommand extends SenderInfo {
    public OnPlayStateCommand() {
        super("on_play_state");
    }

    /**
     * Defaults to an empty string rather than null, though setRequestId can still store null.
     */
    @SerializedName("request_id")
    private String requestId = "";

    @SerializedName("position")
    private Long position = 0L;

    @SerializedName("duration")
    private Long duration = 0L;

    /**
     * The only field without a default, so it stays null until setResolutionInfo is called.
     */
    @SerializedName("resolution_info")
    private ResolutionInfo resolutionInfo;

    /**
     * Stores the int from CloudPlayState.getValue rather than the enum and starts at UNKNOWN (0),
     * so a caller passing PLAYING.getValue() stores 2.
     */
    @SerializedName("play_state")
    private Integer playState = CloudPlayState.UNKNOWN.getValue();

    public final void setRequestId(final String requestId) {
        this.requestId = requestId;
    }

    public final void setPosition(final Long position) {
        this.position = position;
    }

    public final void setDuration(final Long duration) {
        this.duration = duration;
    }

    public final void setResolutionInfo(final ResolutionInfo resolutionInfo) {
        this.resolutionInfo = resolutionInfo;
    }

    public final void setPlayState(final Integer playState) {
        this.playState = playState;
    }
}
