/*
 * Holds one device's connection details as Gson-mapped fields and turns them into the shared
 * device types. The fields are filled either by the setters, as WebDeviceConverter does, or by
 * Gson, as WebEvent.getDevice does. toJson2 round-trips the object through Gson into a JSONObject.
 * asDefault builds a DefaultDevice for the BDLINK, LELINK and BDDLNA protocols, and asCloud builds
 * a CloudDevice for the cloud protocol. Any other protocol falls back to the Device2 defaults.
 */
package com.bytedance.ott.webcast.common.bean

import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.DefaultDevice
import com.bytedance.ott.common.bean.ProtocolType
import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.utils.safeRun
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class WebDevice : Device2 {

    @SerializedName("common_params")
    private var commonParams: JSONObject? = null

    @SerializedName("ip")
    private var ip: String? = ""

    @SerializedName("port")
    private var port: Int? = 0

    @SerializedName("device_id")
    private var deviceId: String? = ""

    @SerializedName("app_id")
    private var appId: Int? = 0

    @SerializedName("protocols")
    private var protocols: String? = ""

    /**
     * Starts as the UNKNOWN value; asDefault compares it with HISENSE_DLNA to decide
     * isHiSmartNewer.
     */
    @SerializedName("device_type")
    private var deviceType: Int? = DeviceType.UNKNOWN.value

    @SerializedName("device_name")
    private var deviceName: String? = ""

    fun setIp(ip: String?) {
        this.ip = ip
    }

    fun setPort(port: Int?) {
        this.port = port
    }

    fun setCommonParams(commonParams: JSONObject?) {
        this.commonParams = commonParams
    }

    fun setDeviceId(deviceId: String?) {
        this.deviceId = deviceId
    }

    fun setAppId(appId: Int?) {
        this.appId = appId
    }

    fun setDeviceType(deviceType: Int?) {
        this.deviceType = deviceType
    }

    fun setProtocols(protocols: String?) {
        this.protocols = protocols
    }

    fun setDeviceName(deviceName: String?) {
        this.deviceName = deviceName
    }

    fun getDeviceId(): String? {
        return deviceId
    }

    fun getDeviceType(): Int? {
        return deviceType
    }

    override fun getIp(): String? {
        return ip
    }

    override fun getPort(): Int {
        return port ?: 0
    }

    override fun getDeviceName(): String? {
        return deviceName
    }

    /**
     * A null commonParams gives a new empty object on every call, so changes made to the returned
     * object are not kept.
     */
    override fun getCommonParams(): JSONObject {
        return commonParams ?: JSONObject()
    }

    override fun getProtocols(): String {
        return protocols ?: ""
    }

    override fun toJson2(): JSONObject {
        var result = JSONObject()
        // result stays the empty JSONObject made above unless both the toJson and fromJson calls
        // finish inside safeRun.
        safeRun {
            val json = GsonHolder.instance.toJson(this)
            result = GsonHolder.instance.fromJson(json, JSONObject::class.java)
        }
        return result
    }

    override fun asDefault(): DefaultDevice? {
        return when (getProtocol()) {
            ProtocolType.BDLINK.value,
            ProtocolType.LELINK.value,
            ProtocolType.BDDLNA.value -> {
                object : DefaultDevice(
                    ip ?: "",
                    port ?: 0,
                    deviceName ?: "",
                    commonParams.toString(),
                    protocols
                ) {
                    override fun isHiSmartNewer(): Boolean {
                        // Qualified so it reads the outer WebDevice's deviceType, not a member of
                        // the anonymous DefaultDevice subclass.
                        return this@WebDevice.getDeviceType() == DeviceType.HISENSE_DLNA.value
                    }
                }
            }
            else -> {
                super.asDefault()
            }
        }
    }

    override fun asCloud(): CloudDevice? {
        return when (getProtocol()) {
            ProtocolType.CLOUD.value -> {
                var tempDeviceId = 0L
                safeRun {
                    // A deviceId of "12345" gives 12345L; a null id leaves 0L, and an empty or
                    // non-numeric id makes toLong throw, so the assignment is skipped.
                    tempDeviceId = getDeviceId()?.toLong() ?: 0L
                }
                // This return leaves asCloud directly; unlike asDefault, commonParams is passed as
                // is, possibly null.
                return CloudDevice(
                    tempDeviceId,
                    deviceName ?: "",
                    appId ?: 0,
                    commonParams
                )
            }
            else -> super.asCloud()
        }
    }

    override fun isValid(): Boolean {
        return true
    }
}
