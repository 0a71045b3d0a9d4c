/*
 * set_speed command that carries a float playback speed under the speed key.
 */
package com.bytedance.ott.cloud.common.request;

import com.google.gson.annotations.SerializedName;

public final class SetSpeedCommand extends SenderInfo {
    public SetSpeedCommand() {
        super("set_speed");
    }

    /**
     * Starts at 1, so a command without a speed key reads as normal speed.
     */
    @SerializedName("speed")
    private Float speed = 1F;

    public final Float getSpeed() {
        return speed;
    }
}
