/*
 * Adds the cast plugin name and version to each event, then sends it through
 * AppLogCompat.onEventV3. Debug text takes the same path inside a fresh object.
 */
package com.alvabex.tv.cast.initializer.utils

import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat
import org.json.JSONObject

/**
 * AppLog 上报工具类
 * 
 * 统一使用 AppLogCompat 进行上报
 */
object AppLogReporter {
    
    /**
     * Read on the first report and then cached, so a 0 from a plugin that was absent at that
     * moment stays for the rest of the process.
     */
    private val pluginVersionLazy = lazy {
        CastPluginUtils.getCastVersionCode()
    }
    
    /**
     * 上报 App Log 事件
     * 自动添加 plugin 和 plugin_version 参数
     */
    fun logEvent(eventName: String, params: JSONObject) {
        // Writes into the caller's object and replaces any plugin keys it already holds.
        params.put("plugin", "cast")
        params.put("plugin_version", getPluginVersion3())
        AppLogCompat.onEventV3(eventName, params)
    }
    
    /**
     * 上报调试事件
     */
    fun logDebugEvent(content: String) {
        val params = JSONObject()
        params.put("content", content)
        logEvent("xsg_cast_debug_event", params)
    }
    
    private fun getPluginVersion3(): Int {
        return pluginVersionLazy.value
    }
}
