/*
 * Defines the sender fields that cloud commands carry, serialized by Gson under snake_case names,
 * and turns them into a CloudDevice. The app id is passed in as the device's port.
 */
package com.bytedance.ott.cloud.common.request

import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.command2.Command
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

typealias DeviceCommand = SenderInfo

open class SenderInfo(@SerializedName("action") val action: String) : Command() {

    /**
     * Unlike the other fields, this defaults to 0 rather than null.
     */
    @SerializedName("timestamp")
    var timestamp: Long? = 0

    @SerializedName("device_id")
    var deviceId: Long? = null

    @SerializedName("app_id")
    var appId: Int? = null

    @SerializedName("device_name")
    var deviceName: String? = null

    @SerializedName("common_params")
    var commonParams: JSONObject? = null

    /**
     * A missing id, name or app id becomes 0, an empty string or 0, while commonParams may stay
     * null.
     */
    val device: CloudDevice get() =
        CloudDevice(
            deviceId = deviceId ?: 0,
            deviceName = deviceName
                ?: "",
            port = appId ?: 0,
            commonParams = commonParams
        )
}
