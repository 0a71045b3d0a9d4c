/*
 * play command that carries the VideoInfo2 to play under the play_info key.
 */
package com.bytedance.ott.cloud.common.request;

import com.bytedance.ott.common.bean.VideoInfo2;
import com.google.gson.annotations.SerializedName;

public final class PlayCommand extends SenderInfo {
    public PlayCommand() {
        super("play");
    }

    /**
     * Has no default, so getPlayInfo returns null when play_info is absent.
     */
    @SerializedName("play_info")
    private VideoInfo2 playInfo;

    public final VideoInfo2 getPlayInfo() {
        return playInfo;
    }
}
