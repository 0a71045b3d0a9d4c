/*
 * Gson-mapped result of a cast play. It holds a code and whether a live stream supports seeking,
 * and both values have a getter and a setter.
 */
package com.bytedance.ott.common.bean;

import com.google.gson.annotations.SerializedName;

public final class CastPlayResultInfo {
    @SerializedName("code")
    private int code;
    @SerializedName("live_support_seek")
    private boolean liveSupportSeek;

    public final void setLiveSupportSeek(boolean liveSupportSeek) {
        this.liveSupportSeek = liveSupportSeek;
    }

    public final boolean getLiveSupportSeek() {
        return liveSupportSeek;
    }

    public final int getCode() {
        return code;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // The text labels the class OnCastPlayResultInfo and liveSupportSeek as
        // useBdlinkAndLivePlayer, so logs show those names rather than the field names.
        return "OnCastPlayResultInfo(useBdlinkAndLivePlayer=" + this.liveSupportSeek + ", code=" + this.code + ')';
    }
}
