/*
 * Represents a device reached through the cloud, identified by a numeric id, a name and a port,
 * with optional JSON parameters. Protocol, active-device and JSON queries delegate to
 * DeviceDefaults, which reads back through the overrides here.
 */
package com.bytedance.ott.common.bean

import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.api.spi.DeviceDefaults
import org.json.JSONException
import org.json.JSONObject

class CloudDevice(
    private val deviceId: Long,
    private val deviceName: String,
    private val port: Int,
    private val commonParams: JSONObject? = null
) :
    Device2 {
    override fun getIp(): String =
        commonParams?.optString("local_ip", "0.0.0.0") ?: "0.0.0.0"
    /**
     * Always 0 through DeviceDefaults; the constructor port is exposed only by getRawPort and
     * checked in isValid.
     */
    override fun getPort(): Int = DeviceDefaults.getDefaultPort(this)
    override fun getExtraProtocols(): String = DeviceDefaults.getProtocolString(this)

    override fun isBdLink(): Boolean = DeviceDefaults.isBdLink(this)
    override fun getProtocol(): String = DeviceDefaults.getFirstProtocol(this)

    override fun getActiveDevice(): Device2? = DeviceDefaults.getActiveDevice(this)

    @Throws(JSONException::class)
    override fun toJson2(): JSONObject = DeviceDefaults.toJson(this)

    fun getDeviceId(): Long = deviceId

    fun getRawPort() = port

    override fun getDeviceName(): String = deviceName

    override fun getCommonParams(): JSONObject = commonParams ?: JSONObject()

    override fun getProtocols(): String = ProtocolType.CLOUD.value

    private var bindStatus: Int = BindStatus.UNKNOWN.value
    override fun isValid(): Boolean = port > 0 && deviceId > 0

    override fun equals(other: Any?): Boolean {
        if (other !is CloudDevice) return false
        // commonParams is left out, and hashCode concatenates the same three fields, so id 5, name
        // "tv" and port 80 hash the string "5tv80".
        return other.deviceId == deviceId && other.deviceName == deviceName && other.port == port
    }

    override fun hashCode(): Int = (deviceId.toString() + deviceName + port).hashCode()

}
