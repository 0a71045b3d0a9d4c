package com.bytedance.ott.bytecast.core.command

import com.google.gson.annotations.SerializedName

/**
 * A text for an action: sent with action and message, read on receipt as content (the same field).
 */
class MessageCommand : BaseCommand() {
    @SerializedName("message")
    var message: String? = null

    val content: String?
        get() = message
}
