/*
 * Byte-cast command with code 1016 whose video_info field holds a VideoInfo2.
 */
package com.bytedance.ott.bytecast.core.command

import com.bytedance.ott.common.bean.VideoInfo2
import com.google.gson.annotations.SerializedName

class DeviceInfoCommand : BaseCommand(1016) {
    @SerializedName("video_info")
    var videoInfo: VideoInfo2? = null
}
