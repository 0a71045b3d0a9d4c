package com.bytedance.ott.bytecast.core.command

import com.bytedance.ott.common.bean.VideoInfo2
import com.google.gson.annotations.SerializedName

// A cast given as JSON in place of a URL.
class PlayCommand : BaseCommand() {
    @SerializedName("play_info")
    var playInfo: VideoInfo2? = null
}
