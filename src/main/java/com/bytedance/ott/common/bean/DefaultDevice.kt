/*
 * Models a device reachable at an IP and port, with a name, a raw common-params JSON string,
 * comma-separated protocols and optional extra key-value params. The companion builds instances
 * from JSON text or objects and sets only ip, port, name and common params, so the rest keep their
 * defaults. getCommonParams parses the raw string lazily, caches the result and merges extraParams
 * in; protocol and JSON queries delegate to DeviceDefaults.
 */
package com.bytedance.ott.common.bean

import android.text.TextUtils
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.api.spi.DeviceDefaults
import com.bytedance.ott.common.log.OttLogger
import org.json.JSONException
import org.json.JSONObject

open class DefaultDevice(
    private var ip: String,
    private var port: Int,
    private var deviceName: String,
    private var commonParams: String? = null,
    private var protocols: String? = "BDLink",
    private var extraProtocols: String? = ProtocolType.BDLINK.value,
    val extraParams: Map<String, String>? = null,
    private var payload: Any? = null
) : Device2 {
    companion object DefaultDeviceFactory {
        /**
         * parse device from json string
         *
         * @param deviceJsonStr JSON string.
         * @return Device.
         */
        fun parseDevice(deviceJsonStr: String?): Device2? {
            // Null or empty text returns null before any parsing, and malformed JSON is logged and
            // also yields null.
            if (TextUtils.isEmpty(deviceJsonStr)) {
                return null
            }
            return try {
                val deviceJson = JSONObject(deviceJsonStr)
                parseDeviceJson(deviceJson)
            } catch (e: Exception) {
                OttLogger.e("ByteCastDevice", e.toString())
                null
            }
        }

        /**
         * Parse device by json object.
         *
         * @param deviceJson JSONObject
         * @return Device
         */
        fun parseDeviceJson(deviceJson: JSONObject?): DefaultDevice? {
            return if (deviceJson == null) {
                null
            } else {
                // Missing keys become "" or 0, so JSON without a port builds a device whose
                // isValid is false.
                val deviceIp = deviceJson.optString("ip")
                val devicePort = deviceJson.optInt("port")
                val deviceName = deviceJson.optString("device_name")
                val deviceCommonParams = deviceJson.optString("common_params")
                DefaultDevice(deviceIp, devicePort, deviceName, deviceCommonParams)
            }
        }

        // The names the bytecast device store uses.
        fun fromJson(deviceJson: JSONObject?): DefaultDevice? = parseDeviceJson(deviceJson)

        fun fromJson(deviceJsonStr: String?): Device2? = parseDevice(deviceJsonStr)
    }

    override fun getProtocol(): String = DeviceDefaults.getFirstProtocol(this)

    override fun getActiveDevice(): Device2? = DeviceDefaults.getActiveDevice(this)

    @Throws(JSONException::class)
    override fun toJson2(): JSONObject = DeviceDefaults.toJson(this)

    open fun isHiSmartNewer(): Boolean = DeviceDefaults.isHiSmartNewer(this)
    override fun getIp(): String = ip

    override fun getPort(): Int = port

    override fun getDeviceName(): String = deviceName

    override fun getCommonParams(): JSONObject {
        // Only a successful parse is cached; an empty or unparseable string leaves the cache null,
        // so later calls retry the parse and return a new empty object each time.
        commonParamsCache = commonParamsCache ?: run {
            if (!TextUtils.isEmpty(commonParams)) {
                try {
                    JSONObject(commonParams)
                } catch (e: Exception) {
                    null // Parsing failed, fall through to the code below.
                }
            } else {
                null
            }
        }
        val params = commonParamsCache ?: JSONObject()
        // Extra params never overwrite parsed keys, and when the cache is set the merge writes
        // into it and persists; for example, {"a":"1"} with extras a=2 and b=3 returns
        // {"a":"1","b":"3"}.
        extraParams?.forEach {
            if (!params.has(it.key)) {
                params.putOpt(it.key, it.value)
            }
        }
        return params
    }

    override fun getProtocols(): String = protocols.orEmpty()

    override fun getExtraProtocols(): String = extraProtocols.orEmpty()
    private var commonParamsCache: JSONObject? = null

    override fun isValid(): Boolean {
        return !TextUtils.isEmpty(ip) && port > 0
    }

    /**
     * This is a case-insensitive prefix test, so both the default "BDLink" and "bdlink,lelink"
     * count.
     */
    override fun isBdLink(): Boolean = protocols?.startsWith("bdlink", ignoreCase = true) == true

    override fun equals(other: Any?): Boolean {
        if (other !is Device2) return false
        return other.getIp() == ip && other.getPort() == port && other.getDeviceName() == deviceName
    }

    override fun hashCode(): Int = (ip + port + deviceName).hashCode()

    override fun toString(): String =
        "DefaultDevice(ip='$ip', port='$port', deviceName='$deviceName', commonParams='$commonParams', protocols='$protocols')"
}
