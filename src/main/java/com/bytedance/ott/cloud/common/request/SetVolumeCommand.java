/*
 * set_volume command that carries an integer volume under the volume key.
 */
package com.bytedance.ott.cloud.common.request;

import com.google.gson.annotations.SerializedName;

public final class SetVolumeCommand extends SenderInfo {
    public SetVolumeCommand() {
        super("set_volume");
    }

    /**
     * Starts at 0, so a command without a volume key reads as volume 0.
     */
    @SerializedName("volume")
    private Integer volume = 0;

    public final Integer getVolume() {
        return volume;
    }
}
