/*
 * Holds one device's address, port, name, raw params string and protocol string, and serves them
 * through the Device2 accessors. The params string is parsed into a JSONObject only when first
 * read, and the result is cached. Equality and hashing use only the ip, port and name.
 */
package com.bytedance.ott.common.bean

import android.text.TextUtils
import com.bytedance.ott.common.api.spi.Device2
import org.json.JSONObject

/**
 * default implementation for Device
 */
class DefaultDevice2 : Device2 {
    private var ip: String? = null
    private var port: Int = 0
    private var deviceName: String? = null
    private var commonParams: String? = null // device attached params
    private var protocols: String? = null
    /**
     * Parsed form of commonParams. It stays null while the params are empty or fail to parse, so
     * each later read tries the parse again.
     */
    private var cachedJson: JSONObject? = null

    val ip2: String?
        get() = ip

    val port2: Int
        get() = port

    val deviceName2: String?
        get() = deviceName

    val commonParams2: JSONObject
        get() {
            if (cachedJson == null && !TextUtils.isEmpty(commonParams)) {
                try {
                    cachedJson = JSONObject(commonParams)
                } catch (e: Exception) {
                    // unparsable params are treated as absent
                }

            }
            // Callers never get null. Empty or unparsable params give a new empty JSONObject on
            // each call, so changes made to it are not kept.
            return if (cachedJson != null) cachedJson!! else JSONObject()
        }

    val protocols2: String
        get() = protocols ?: ""

    override fun isValid(): Boolean {
        // The port must be positive, so the default port of 0 makes the device invalid.
        return !TextUtils.isEmpty(ip2) && port2 > 0
    }

    override fun getIp(): String? = ip2
    override fun getPort(): Int = port2
    override fun getDeviceName(): String? = deviceName2
    override fun getCommonParams(): JSONObject = commonParams2
    override fun getProtocols(): String = protocols2

    override fun isBdLink(): Boolean {
        // The prefix test ignores case, so "BDLink" also matches. A null protocols value gives
        // false.
        return protocols != null && protocols!!.startsWith("bdlink", true)
    }

    override fun equals(other: Any?): Boolean {
        // Any Device2 with the same ip, port and name is equal to this one; commonParams and
        // protocols are ignored.
        return other is Device2 && other.ip == ip
                && other.port == port
                && other.deviceName == deviceName
    }

    override fun hashCode(): Int {
        // Uses the same three fields that equals compares. A null field appears as "null" in the
        // string that is hashed.
        return "${ip}${port}${deviceName}".hashCode()
    }

    override fun toString(): String {
        return "DefaultDevice(ip='$ip', port='$port', deviceName='$deviceName', commonParams='$commonParams', " +
                "protocols='$protocols')"
    }

    companion object
}
