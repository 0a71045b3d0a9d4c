/*
 * Single entry point that forwards configuration to WebSinkImpl.initialize and JSON payloads to
 * WebSinkImpl.postWebEvent.
 */
package com.bytedance.ott.webcast.sink

import com.bytedance.ott.webcast.sink.config.WebSinkConfig
import com.bytedance.ott.webcast.sink.impl.WebSinkImpl
import org.json.JSONObject

object WebSink {
    /**
     * Created once with the WebSink object, so every caller shares this one delegate.
     */
    private val delegate: WebSinkImpl = WebSinkImpl()

    /**
     * 初始化WebSink配置
     * @param config WebSink配置实例
     */
    fun sendConfig(config: WebSinkConfig) {
        delegate.initialize(config)
    }

    /**
     * 发送WebSink数据
     * @param data JSON数据载荷
     */
    fun sendData(data: JSONObject) {
        delegate.postWebEvent(data)
    }
}
