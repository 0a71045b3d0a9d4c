package com.bytedance.ott.bytecast.core.command

import com.bytedance.ott.common.bean.CommandAction
import com.google.gson.annotations.SerializedName

/**
 * Wraps a command given to the sink from outside (a schema); content is the wrapped JSON.
 */
class OutCommand : BaseCommand() {
    @SerializedName("message")
    var message: String? = null

    val content: String?
        get() = message

    init {
        action = CommandAction.OUT_COMMAND.value
    }
}
