/*
 * change_resolution command that carries a resolution string under the resolution key.
 */
package com.bytedance.ott.cloud.common.request;

import com.google.gson.annotations.SerializedName;

public final class ChangeResolutionCommand extends SenderInfo {
    public ChangeResolutionCommand() {
        super("change_resolution");
    }

    /**
     * Has no default, so getResolution returns null when the key is missing.
     */
    @SerializedName("resolution")
    private String resolution;

    public final String getResolution() {
        return resolution;
    }
}
