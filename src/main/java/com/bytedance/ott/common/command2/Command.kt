/*
 * Base command carrying a random UUID and an ack flag that Gson fills under fixed keys.
 */
package com.bytedance.ott.common.command2

import com.google.gson.annotations.SerializedName
import java.util.UUID

open class Command {
    @SerializedName("uuid")
    var uuid = UUID.randomUUID().toString()

    @SerializedName("need_ack")
    var needAck = 0
        private set
}
