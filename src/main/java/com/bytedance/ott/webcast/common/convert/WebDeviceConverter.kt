/*
 * Converts a Device2 into a WebDevice by copying fields from its active device. DefaultDevice and
 * CloudDevice each get their own set of fields, and null is returned when there is no active
 * device.
 */
@file:JvmName("WebDeviceConverter")

package com.bytedance.ott.webcast.common.convert

import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.DefaultDevice
import com.bytedance.ott.webcast.common.bean.DeviceType
import com.bytedance.ott.webcast.common.bean.WebDevice

fun Device2.toWebDevice(): WebDevice? {
    val activeDevice = getActiveDevice()
    if (activeDevice != null) {
        val webDevice = WebDevice()
        if (activeDevice is DefaultDevice) {
            webDevice.setIp(activeDevice.getIp())
            webDevice.setPort(activeDevice.getPort())
            webDevice.setCommonParams(activeDevice.getCommonParams())
            webDevice.setDeviceName(activeDevice.getDeviceName())
            webDevice.setProtocols(activeDevice.getProtocols())
            // The type comes from the receiver's asDefault(), not from the active device. It is
            // HISENSE_DLNA when isHiSmartNewer is true, otherwise BDLINK when isBdLink is true,
            // otherwise UNKNOWN.
            webDevice.setDeviceType(
                (if (asDefault()?.isHiSmartNewer() == true) {
                    DeviceType.HISENSE_DLNA
                } else if (asDefault()
                        ?.isBdLink() == true
                ) DeviceType.BDLINK else DeviceType.UNKNOWN).value
            )
        } else if (activeDevice is CloudDevice) {
            // The cloud device's raw port fills appId, and its numeric id is written as a decimal
            // string, e.g. 42 gives "42", which WebDevice.asCloud parses back with toLong.
            webDevice.setAppId(activeDevice.getRawPort())
            webDevice.setDeviceId(activeDevice.getDeviceId().toString())
            webDevice.setCommonParams(activeDevice.getCommonParams())
            webDevice.setDeviceName(activeDevice.getDeviceName())
            webDevice.setProtocols(activeDevice.getProtocols())
            webDevice.setDeviceType(DeviceType.UNKNOWN.value)
        }
        // An active device of neither type still yields a WebDevice that holds only default field
        // values.
        return webDevice
    } else {
        return null
    }
}
