package com.bytedance.ott.bytecast.core.command

import com.bytedance.ott.common.bean.CastPlayResultInfo
import com.bytedance.ott.common.bean.CommandAction
import com.google.gson.annotations.SerializedName

// Tells the source how its cast played on this sink.
class CastResultCommand : BaseCommand() {
    @SerializedName("message")
    var message: CastPlayResultInfo? = null

    init {
        action = CommandAction.ON_CAST_PLAY_RESULT.value
    }
}
