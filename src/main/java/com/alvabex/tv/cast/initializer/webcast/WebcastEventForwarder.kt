/*
 * Passes JSON both ways between the Webcast sink SDK and the host. SDK callbacks go to the host as
 * strings, and host strings go to the sink as parsed objects.
 */
package com.alvabex.tv.cast.initializer.webcast

import com.bytedance.ott.webcast.common.callback.JsonCallback
import com.bytedance.ott.webcast.sink.WebSink
import com.alvabex.tv.cast.bizpluginproxy.CastHostAbilityProxy
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import org.json.JSONObject

/**
 * Webcast 事件转发处理器
 * 
 * 处理 Webcast SDK 的回调并转发
 */
object WebcastEventForwarder : JsonCallback {

    override fun onResult(data: JSONObject) {
        CastPluginUtils.runSafely {
            CastHostAbilityProxy.sendEvent(data.toString())
        }
    }

    /**
     * 转发事件给 Webcast SDK
     * 
     * @param data JSON 字符串
     */
    fun forwardToSink(data: String) {
        CastPluginUtils.runSafely {
            // Malformed JSON throws here and runSafely drops the error, so nothing is sent.
            WebSink.sendData(JSONObject(data))
        }
    }
}
