/*
 * JSON helpers that visit the object elements of a JSONArray and serialize a device list into a
 * JSON array string of name, address, protocol and parameter fields.
 */
package com.bytedance.ott.common.utils

import com.bytedance.ott.common.api.spi.Device2
import org.json.JSONArray
import org.json.JSONObject

fun JSONArray.forEachJSONObject(block: (JSONObject) -> Unit) {
    for (i in 0 until length()) {
        // Null and non-object elements are skipped, so getJSONObject never throws here and block
        // sees only objects.
        if (this.optJSONObject(i) == null) {
            continue
        }
        val jsonObj = this.getJSONObject(i)
        block.invoke(jsonObj)
    }
}

fun List<Device2>.convertToString(): String {
    val arr = JSONArray()
    forEach {
        arr.put(JSONObject().apply {
            put("deviceName", it.deviceName)
            put("ip", it.ip)
            put("port", it.port)
            put("protocols", it.protocols)
            put("support_protocols", it.extraProtocols)
            put("commonParams", it.commonParams)
        })
    }
    return arr.toString()
}
