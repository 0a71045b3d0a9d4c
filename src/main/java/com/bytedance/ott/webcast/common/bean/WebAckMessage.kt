/*
 * Builds acknowledgement replies to web events. The two factory methods set the uuid plus a
 * success or failure code and message. getAction and getParams then report the ack action and a
 * params object holding that code and message.
 */
package com.bytedance.ott.webcast.common.bean

import org.json.JSONObject

class WebAckMessage : WebMessage() {

    private var code: Int? = 0
    private var message: String? = ""

    companion object Factory {
        fun createSuccess(uuid: String?): WebAckMessage {
            val msg = WebAckMessage()
            msg.setUuid(uuid)
            msg.code = WebErrorCode.SUCCESS.value
            msg.message = "success"
            return msg
        }

        fun createFailure(uuid: String?, message: String): WebAckMessage {
            val msg = WebAckMessage()
            msg.setUuid(uuid)
            msg.code = WebErrorCode.FAILED.value
            msg.message = message
            return msg
        }
    }

    override fun getAction(): String {
        return WebEventAction.ACK.value
    }

    override fun getParams(): JSONObject {
        return JSONObject().also {
            // If code or message were null, org.json's put would remove the key instead of writing
            // a null value, so the ack would lack that field.
            it.put("code", code)
            it.put("message", message)
        }
    }
}
