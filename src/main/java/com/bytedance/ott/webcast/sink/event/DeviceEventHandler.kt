/*
 * Receives device events from the sink SDK, wraps the device and message into a web event message,
 * and hands its JSON form to the bridge callback of the registered web sink.
 */
package com.bytedance.ott.webcast.sink.event

import com.bytedance.ott.common.api.spi.Device
import com.bytedance.ott.common.api.spi.EventCallback
import com.bytedance.ott.webcast.common.bean.WebEventMessage
import com.bytedance.ott.webcast.common.convert.toWebDevice
import com.bytedance.ott.webcast.sink.api.WebSinkProvider

object DeviceEventHandler : EventCallback {

    private var webSink: WebSinkProvider? = null

    fun setWebSink(webSink: WebSinkProvider) {
        this.webSink = webSink
    }

    override fun onEvent(device: Device, action: String, message: String) {
        val webMessage = WebEventMessage().also {
            it.setDevice(device.toWebDevice())
            it.setMessage(message)
        }
        // The event is dropped silently if no sink, config or callback is set.
        webSink?.getWebPlayerControl()?.bridgeEvent?.onResult(webMessage.toJSONObject())
    }
}
