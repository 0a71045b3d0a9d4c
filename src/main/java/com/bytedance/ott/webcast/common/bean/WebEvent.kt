/*
 * Holds an incoming web event's uuid, action and params as Gson-mapped fields. getDevice pulls the
 * nested "device" object out of params and deserializes it into a WebDevice.
 */
package com.bytedance.ott.webcast.common.bean

import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.utils.safeRun
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class WebEvent {

    @SerializedName("uuid")
    private var uuid: String? = null

    @SerializedName("action")
    private var action: String? = null

    @SerializedName("params")
    private var params: JSONObject? = null

    fun getUuid(): String? {
        return uuid
    }

    fun getAction(): String? {
        return action
    }

    fun getParams(): JSONObject? {
        return params
    }

    fun getDevice(): WebDevice? {
        var result: WebDevice? = null
        safeRun {
            // Missing params, or a "device" key that is absent or not an object, ends the block
            // early, so getDevice returns null.
            val value = getParams()?.optJSONObject("device")?.toString() ?: return@safeRun
            result = GsonHolder.instance.fromJson(value, WebDevice::class.java)
        }
        return result
    }
}
