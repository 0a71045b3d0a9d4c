package com.bytedance.ott.bytecast.core.command

import com.bytedance.ott.common.bean.ResolutionInfo
import com.google.gson.annotations.SerializedName

// Tells the source the resolution now playing (code 1012, the first one no other command uses).
class PlayInfoCommand : BaseCommand(1012) {
    @SerializedName("message")
    var message: ResolutionInfo? = null
}
