/*
 * Entry point of the web sink: initialize stores the config and wires both event objects to this
 * sink. After that, posted web events go to the dispatcher as strings.
 */
package com.bytedance.ott.webcast.sink.impl

import com.bytedance.ott.sink.SinkFacade
import com.bytedance.ott.webcast.common.bean.WebMessageAction
import com.bytedance.ott.webcast.sink.api.WebSinkProvider
import com.bytedance.ott.webcast.sink.config.WebSinkConfig
import com.bytedance.ott.webcast.sink.event.DeviceEventHandler
import com.bytedance.ott.webcast.sink.event.WebEventDispatcher
import org.json.JSONObject

class WebSinkImpl : WebSinkProvider {
    private var config: WebSinkConfig? = null

    override fun getWebPlayerControl(): WebSinkConfig? = config

    fun initialize(config: WebSinkConfig) {
        this.config = config
        WebEventDispatcher.setWebSink(this)
        DeviceEventHandler.setWebSink(this)
        // Incoming device messages under the same web-event action used for sending are routed to
        // the device handler.
        SinkFacade.registerProcessor(WebMessageAction.WEB_EVENT.value, DeviceEventHandler)
    }

    fun postWebEvent(data: JSONObject) {
        WebEventDispatcher.sendWhenReady(data.toString())
    }
}
