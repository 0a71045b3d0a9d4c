/*
 * Gson models for the JSON that CloudMessageSender exchanges. BaseMessage carries the routing
 * fields under snake_case names, InfoMessage adds the outgoing command, and ResponseMessage adds
 * the error fields and ack flag read from replies.
 */
package com.bytedance.ott.cloud.common.sender

import com.bytedance.ott.cloud.common.request.SenderInfo
import com.google.gson.annotations.SerializedName
import java.util.UUID

class MessageModels {

    open class BaseMessage {
        @SerializedName("action")
        var action: String = ""

        @SerializedName("sender_type")
        var senderType: Int? = -1

        @SerializedName("tv_device_id")
        var tvDeviceId: Long? = 0

        @SerializedName("tv_app_id")
        var tvAppId: Int? = 0

        @SerializedName("mobile_device_id")
        var mobileDeviceId: Long? = 0

        @SerializedName("mobile_app_id")
        var mobileAppId: Int? = 0

        /**
         * Every message built in code gets a fresh random uuid, which pendingMessages and the send
         * cache use as their key.
         */
        @SerializedName("uuid")
        var uuid: String = UUID.randomUUID().toString()

        @SerializedName("expire_ts")
        var expireTs: Long? = 0
    }

    open class InfoMessage : BaseMessage() {
        @SerializedName("info")
        var info: SenderInfo? = null
    }

    class ResponseMessage : BaseMessage() {
        @SerializedName("err_code")
        var errCode: Int? = null

        @SerializedName("err_msg")
        var errMsg: String? = null

        @SerializedName("info")
        var info: SenderInfo? = null

        /**
         * The field is private behind isAck(), so a missing or null is_ack counts as not an ack.
         */
        @SerializedName("is_ack")
        private var isAck: Boolean? = null

        fun isAck(): Boolean {
            return isAck == true
        }

        /**
         * Only errCode 0 counts as success, so a missing err_code is a failure.
         */
        val isSuccess: Boolean
            get() = errCode == 0
    }
}
