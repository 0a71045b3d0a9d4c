/*
 * Holds the JSON callback that receives results for the web bridge; the Builder collects it, and
 * each build returns a fresh config whose callback is null if none was set.
 */
package com.bytedance.ott.webcast.sink.config

import com.bytedance.ott.webcast.common.callback.JsonCallback

class WebSinkConfig {
    var bridgeEvent: JsonCallback? = null
        private set

    class Builder {
        private var bridgeEvent: JsonCallback? = null

        fun setBridgeEvent(bridgeEvent: JsonCallback): Builder {
            this.bridgeEvent = bridgeEvent
            return this
        }

        fun build(): WebSinkConfig {
            return WebSinkConfig().also {
                it.bridgeEvent = bridgeEvent
            }
        }
    }
}
