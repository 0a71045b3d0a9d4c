/*
 * Takes raw JSON strings from the web page, validates them, and sends web-event actions to a
 * device through the sink SDK. Every outcome gets an acknowledgement JSON passed to the registered
 * sink's bridge callback: a parse error, an unsupported action, a missing device, or the device's
 * send status. The sink must be set first, or acknowledgements are lost.
 */
package com.bytedance.ott.webcast.sink.event

import android.text.TextUtils
import com.bytedance.ott.common.api.spi.StatusCallback
import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.utils.safeRun
import com.bytedance.ott.common.utils.workHandler
import com.bytedance.ott.sink.SinkFacade
import com.bytedance.ott.webcast.common.bean.NativeEventAction
import com.bytedance.ott.webcast.common.bean.WebAckMessage
import com.bytedance.ott.webcast.common.bean.WebEvent
import com.bytedance.ott.webcast.common.bean.WebMessageAction
import com.bytedance.ott.webcast.sink.api.WebSinkProvider
import org.json.JSONObject

object WebEventDispatcher {

    private var webSink: WebSinkProvider? = null

    fun setWebSink(webSink: WebSinkProvider) {
        this.webSink = webSink
    }

    fun sendWhenReady(data: String) {
        if (!SinkFacade.isInitialized()) {
            // If the SDK is not yet ready, processing is tried once more after 3000 ms; if it is
            // still not ready then, the event is rejected with "sdk not init". A null handler
            // drops the data.
            workHandler()?.postDelayed({ processRawData(data) }, 3000)
        } else {
            processRawData(data)
        }
    }

    private fun processRawData(data: String) = safeRun {
        if (TextUtils.isEmpty(data)) {
            // The uuid is empty here and on a parse failure because no event has been read yet.
            forwardToBridge(WebAckMessage.createFailure("", "data is empty").toJSONObject())
            return@safeRun
        }

        val event = try {
            GsonHolder.getExposeGson().fromJson(data, WebEvent::class.java)
        } catch (e: Exception) {
            forwardToBridge(WebAckMessage.createFailure("", "data is invalid").toJSONObject())
            return@safeRun
        }
        if (!SinkFacade.isInitialized()) {
            forwardToBridge(WebAckMessage.createFailure(event.getUuid(), "sdk not init").toJSONObject())
            return@safeRun
        }

        if (event.getAction() == NativeEventAction.SEND_EVENT.value) {
            processWebEvent(event)
        } else {
            forwardToBridge(WebAckMessage.createFailure(event.getUuid(), "action：${event.getAction()} not support").toJSONObject())
        }
    }

    private fun processWebEvent(event: WebEvent) {
        // A missing params object or message key yields an empty message.
        val message = event.getParams()?.optString("message") ?: ""
        // Without a device the event is not sent and is acknowledged with an error.
        val device = event.getDevice()?.activeDevice ?: run {
            forwardToBridge(WebAckMessage.createFailure(event.getUuid(), "device not found").toJSONObject())
            return
        }
        SinkFacade.sendToDevice(device, WebMessageAction.WEB_EVENT.value, message, object : StatusCallback {
            override fun onStatus(status: Int, msg: String) {
                // Status 0 means the device accepted the message; any other status forwards the
                // SDK's message text as the failure reason.
                if (status == 0) {
                    forwardToBridge(WebAckMessage.createSuccess(event.getUuid()).toJSONObject())
                } else {
                    forwardToBridge(WebAckMessage.createFailure(event.getUuid(), msg).toJSONObject())
                }
            }
        })
    }

    private fun forwardToBridge(data: JSONObject) {
        webSink?.getWebPlayerControl()?.bridgeEvent?.onResult(data)
    }
}
