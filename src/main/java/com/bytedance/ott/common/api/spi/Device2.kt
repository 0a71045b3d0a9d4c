/*
 * Static helpers that the device beans delegate to: narrowing casts to CloudDevice, DefaultDevice
 * or DefaultDevice2, protocol queries over the comma-separated protocol string, a HiSmart model
 * check, and JSON serialisation. Each helper reads the device only through its Device2 accessors,
 * so results follow the caller's overrides; getActiveDevice dispatches on getProtocol, which in
 * turn reads getProtocols.
 */
package com.bytedance.ott.common.api.spi

import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.DefaultDevice
import com.bytedance.ott.common.bean.DefaultDevice2
import com.bytedance.ott.common.bean.ProtocolType
import org.json.JSONException
import org.json.JSONObject

    object DeviceDefaults {
        @JvmStatic
        fun asCloud(device: Device2): CloudDevice? {
            if (device is CloudDevice) {
                return device
            }
            return null
        }

        @JvmStatic
        fun asDefault(device: Device2): DefaultDevice? {
            if (device is DefaultDevice) {
                return device
            }
            return null
        }
        @JvmStatic
        fun asTcast(device: Device2): DefaultDevice2? {
            if (device is DefaultDevice2) {
                return device
            }
            return null
        }

        @JvmStatic
        fun isHiSmartNewer(device: Device2): Boolean {
            val activeDevice = device.activeDevice
            if (activeDevice !is DefaultDevice) return false
            val extraParams = activeDevice.extraParams ?: return false
            val modelName = extraParams["modelName"] ?: return false
            val modelNumber = extraParams["modelNumber"] ?: return false
            // Both values come from extraParams, and the version test is a plain string
            // comparison, so modelNumber "2.0" passes while "1.0" and "0.9" do not.
            return modelName == "HiSmart" && modelNumber > "1.0"
        }
        @JvmStatic
        fun getDefaultPort(device: Device2): Int = 0

        @JvmStatic
        fun getProtocolString(device: Device2): String = device.getProtocols()

        @JvmStatic
        fun isBdLink(device: Device2): Boolean {
            return device.protocol == ProtocolType.BDLINK.value
        }

        @JvmStatic
        fun getFirstProtocol(device: Device2): String {
            // Takes the text before the first comma, so "BDLink,LeLink" gives "BDLink"; split
            // always yields at least one element, so an empty string gives "".
            return device.getProtocols().split(",").firstOrNull().orEmpty()
        }

        @JvmStatic
        fun getActiveDevice(device: Device2): Device2? {
            val protocol = device.protocol
            // BDDLNA, BDLINK and LELINK select the default-device view, CLOUD selects the cloud
            // view and TCAST selects the DefaultDevice2 view; any other protocol gives null.
            return if (protocol == ProtocolType.BDDLNA.value
                || protocol == ProtocolType.BDLINK.value
                || protocol == ProtocolType.LELINK.value
            ) {
                device.asDefault()
            } else if (protocol == ProtocolType.CLOUD.value) {
                device.asCloud()
            } else if (protocol == ProtocolType.TCAST.value) {
                device.asTcast()
            } else {
                null
            }
        }
        
        @JvmStatic
        @Throws(JSONException::class)
        fun toJson(device: Device2): JSONObject {
            // Writes the same four keys that DefaultDevice.parseDeviceJson reads back, with
            // common_params as a nested object.
            val json = JSONObject()
            json.put("device_name", device.getDeviceName())
            json.put("ip", device.getIp())
            json.put("port", device.getPort())
            json.put("common_params", device.getCommonParams())
            return json
        }
    }
