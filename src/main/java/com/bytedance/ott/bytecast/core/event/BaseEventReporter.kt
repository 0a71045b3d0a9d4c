/*
 * Each report helper builds a JSONObject with error_code and error_msg, plus protocol or cmd, aid
 * and target_aid. reportEvent then adds device_type and sdk_version_code through the overridable
 * addCommonParams and passes the object, under an event name, to the sink's JsonMessageListener.
 * When the sink has no listener, the event is built and then dropped.
 */
package com.bytedance.ott.bytecast.core.event

import com.bytedance.ott.bytecast.core.api.SinkStateListener
import org.json.JSONObject

/**
 * Builds the sink's report events and hands them to the host's JsonMessageListener.
 */
open class BaseEventReporter(private val sink: SinkStateListener) {

    /**
     * Writes into the object it is given, and subclasses may override it to add more keys.
     */
    open fun addCommonParams(params: JSONObject) {
        params.put("device_type", sink.getDeviceType())
        params.put("sdk_version_code", sink.getVersionCode())
    }

    /**
     * The caller's params object is changed in place and gains the common keys.
     */
    fun reportEvent(event: String, params: JSONObject) {
        addCommonParams(params)
        sink.getJsonMessageListener()?.onMessage(event, params)
    }

    fun reportBind(code: Int = 0, msg: String = "", protocol: String) {
        reportEvent("cast_sink_bind_inner", result(code, msg).put("protocol", protocol))
    }

    fun reportInit(code: Int = 0, msg: String = "") {
        reportEvent("cast_sink_init_inner", result(code, msg))
    }

    fun reportSend(cmd: Int, aid: Int, targetAid: Int, code: Int = 0, msg: String = "") {
        reportEvent("cast_sink_send_inner", send(cmd, aid, targetAid, code, msg))
    }

    fun reportSendResult(cmd: Int, aid: Int, targetAid: Int, code: Int = 0, msg: String = "") {
        reportEvent("cast_sink_send_result_inner", send(cmd, aid, targetAid, code, msg))
    }

    private fun result(code: Int, msg: String) = JSONObject().put("error_code", code).put("error_msg", msg)

    private fun send(cmd: Int, aid: Int, targetAid: Int, code: Int, msg: String) =
        result(code, msg).put("cmd", cmd).put("aid", aid).put("target_aid", targetAid)
}
