package com.bytedance.ott.bytecast.core.command

import com.google.gson.annotations.SerializedName

/**
 * A byte-cast message between a source and this sink. Every command carries its sender (ip, port,
 * device_name, common_params) so an answer can go back to it; which handler takes it follows from
 * code or action.
 */
open class Command : com.bytedance.ott.common.command2.Command() {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("action")
    var action: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("need_response")
    var needResponse: Int = 0

    @SerializedName("ip")
    var ip: String? = null

    @SerializedName("port")
    var port: Int = 0

    @SerializedName("device_name")
    var deviceName: String? = null

    // The sender's common params as a JSON string.
    @SerializedName("common_params")
    var extraParams: String? = null
}
