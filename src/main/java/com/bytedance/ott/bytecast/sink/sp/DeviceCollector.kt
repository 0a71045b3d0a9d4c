/*
 * Callback applied to each JSON object: parses it into a DefaultDevice and appends it to the
 * caller's list only when parsing succeeds and isValid returns true.
 */
package com.bytedance.ott.bytecast.sink.sp

import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.bean.DefaultDevice
import org.json.JSONObject

class DeviceCollector(private val result: MutableList<Device2>) : (JSONObject) -> Unit {

    override fun invoke(item: JSONObject) {
        val device = DefaultDevice.fromJson(item.toString())
        if (device?.isValid() == true) {
            result.add(device)
        }
    }
}
