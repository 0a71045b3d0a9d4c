/*
 * Turns cloud-cast messaging events into analytics output through two channels: emit() adds a
 * cast_type key and hands the event name and JSONObject extras to the listener held by
 * CloudContext, while report() wraps the same extras in a PLAY_CONTROL TraceNode. Each public
 * method builds its own extras and picks one or both channels, so which events reach the listener,
 * the trace or both depends on the method.
 */
package com.bytedance.ott.cloud.common.report

import com.bytedance.ott.cloud.common.context.CloudContext
import com.bytedance.ott.common_entity.trace.GroupType
import com.bytedance.ott.common_entity.trace.TraceNode
import com.bytedance.ott.common_entity.trace.report
import org.json.JSONObject

object CastReporter {
    /**
     * Chooses the sink or source event name from isSink, always emits it, and traces it unless the
     * action is get_play_state or on_play_state.
     */
    fun reportSendStart(isSink: Boolean, msgUUID: String, action: String) {
        val extras = JSONObject().apply {
            put("uuid", msgUUID)
            put("action", action)
        }
        val event = if (isSink) {
            "sink_cast_cloud_start_send_message"
        } else {
            "source_cast_cloud_start_send_message"
        }
        // emit() writes cast_type into this same extras object before the TraceNode below is
        // built, so the traced node also carries cast_type.
        emit(event, extras)
        // play-state messages are not traced
        if (action != "get_play_state" && action != "on_play_state") {
            report(
                TraceNode(
                    event, GroupType.PLAY_CONTROL, extras, null, "云投屏发送消息 $action", false
                )
            )
        }
    }

    /**
     * Records "success" or "fail" from isSuccess alongside the code and message; this result goes
     * only to the trace, not to the listener, so a play-state action such as "get_play_state"
     * produces no output here at all.
     */
    fun reportSendResult(
        isSink: Boolean, msgUUID: String, action: String,
        duration: Long, isSuccess: Boolean, code: Int, errorMsg: String
    ) {
        val extras = JSONObject().apply {
            put("uuid", msgUUID)
            put("action", action)
            put("total_duration", duration)
            put("result", if (isSuccess) "success" else "fail")
            put("error_code", code)
            put("error_message", errorMsg)
        }
        val event = if (isSink) {
            "sink_cast_cloud_send_message_result"
        } else {
            "source_cast_cloud_send_message_result"
        }
        // play-state messages are not traced
        if (action != "get_play_state" && action != "on_play_state") {
            report(
                TraceNode(
                    event, GroupType.PLAY_CONTROL, extras, null, "云投屏收到消息结果 $action", false
                )
            )
        }
    }

    /**
     * Unlike the send methods, receive results are emitted and traced for every action, play-state
     * ones included.
     */
    fun reportSourceReceiveResult(
        msgUUID: String,
        action: String,
        duration: Long
    ) {
        val extras = JSONObject().apply {
            put("uuid", msgUUID)
            put("action", action)
            put("total_duration", duration)
        }
        val event = "source_cast_cloud_receive_message_result"
        emit(event, extras)
        report(
            TraceNode(
                event, GroupType.PLAY_CONTROL, extras, null, "云投屏收到消息推送 $action", false
            )
        )
    }

    /**
     * Same shape as the source receive result, with a sink event name.
     */
    fun reportSinkReceiveResult(
        msgUUID: String,
        action: String,
        duration: Long
    ) {
        val extras = JSONObject().apply {
            put("uuid", msgUUID)
            put("action", action)
            put("total_duration", duration)
        }
        val event = "sink_cast_cloud_recive_message_result"
        emit(event, extras)
        report(
            TraceNode(
                event, GroupType.PLAY_CONTROL, extras, null, "云投屏收到消息推送 $action", false
            )
        )
    }

    /**
     * Listener only; the extras end up holding just cast_type.
     */
    fun reportFetchBindInfoStart() {
        emit("sink_cast_cloud_start_fetch_bind_info", JSONObject())
    }

    fun reportFetchBindInfoResult(
        duration: Long,
        isSuccess: Boolean,
        code: Int,
        errorMsg: String
    ) {
        val extras = JSONObject().apply {
            put("total_duration", duration)
            put("result", if (isSuccess) "success" else "fail")
            put("error_code", code)
            put("error_message", errorMsg)
        }
        emit("sink_cast_cloud_fetch_bind_info_result", extras)
    }

    /**
     * The full response string is passed through unchanged in the extras.
     */
    fun reportHttpResponse(url: String, code: Int, msg: String, response: String) {
        val extras = JSONObject().apply {
            put("url", url)
            put("code", code)
            put("msg", msg)
            put("response", response)
        }
        emit("cast_cloud_http_response", extras)
    }

    fun reportSentMessage(message: String) {
        // Dropped entirely while CloudContext does not report a connection.
        if (CloudContext.isConnected()) {
            val extras = JSONObject().apply {
                put("message", message)
            }
            emit("cast_cloud_send_message", extras)
        }
    }

    fun reportReceivedMessage(message: String) {
        if (CloudContext.isConnected()) {
            val extras = JSONObject().apply {
                put("message", message)
            }
            emit("cast_cloud_receive_message", extras)
        }
    }

    /**
     * Emitted and traced under the same event name, with cast_type already added to the traced
     * extras by emit().
     */
    fun reportSendFailed(
        code: Int, errorMsg: String, message: String
    ) {
        val extras = JSONObject().apply {
            put("message", message)
            put("code", code)
            put("error_message", errorMsg)
        }
        emit("cast_cloud_send_message_failed", extras)
        report(
            TraceNode(
                "cast_cloud_send_message_failed",
                GroupType.PLAY_CONTROL, extras,
                null, "云投屏发送消息失败埋点", false
            )
        )
    }

    /**
     * Delegates to the report() extension imported from the trace package.
     */
    private fun report(node: TraceNode) = node.report()

    /**
     * With no listener registered, the safe call skips delivery, but cast_type has still been
     * added to the extras.
     */
    private fun emit(event: String, extras: JSONObject) {
        addCastType(extras)
        CloudContext.getListener()?.onMessage(event, extras)
    }

    /**
     * Mutates the caller's object; JSONObject.put replaces any cast_type value already present.
     */
    private fun addCastType(extras: JSONObject) {
        extras.apply {
            put("cast_type", "__ott_cast__")
        }
    }
}
