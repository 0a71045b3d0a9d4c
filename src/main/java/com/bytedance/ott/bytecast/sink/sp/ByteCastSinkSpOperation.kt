/*
 * Stores key-value pairs through the SharedPrefsStorage created in initialize, which must run
 * first: until then put drops the value and get returns the given default, each logging "is not
 * init". saveDevice builds on get and put to keep a most-recent-first JSON array of devices under
 * a single key, capped at ten entries.
 */
package com.bytedance.ott.bytecast.sink.sp

import android.content.Context
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.bean.DefaultDevice
import com.bytedance.ott.common.log.OttLogger
import com.bytedance.ott.common.storage.KeyValueStore
import com.bytedance.ott.common.storage.SharedPrefsStorage
import org.json.JSONArray

object ByteCastSinkSpOperation : KeyValueStore {

    private const val BYTECAST_SINK_SP_DEVICE_KEY = "bytecast_sink_sp_device"

    private const val MAX_CACHE_DEVICE_SIZE = 10

    private var store: KeyValueStore? = null

    fun initialize(context: Context) {
        this.store = SharedPrefsStorage(context, "bytecast_sink_sp")
    }

    override fun put(key: String, value: Any) {
        if (store == null) {
            OttLogger.DEFAULT.log("ByteCastSinkSpOperation", "is not init")
        }
        store?.put(key, value)
    }

    override fun <T : Any> get(key: String, default: T): T {
        if (store == null) {
            OttLogger.DEFAULT.log("ByteCastSinkSpOperation", "is not init")
        }
        return store?.get(key, default) ?: default
    }

    // Puts the given device first, followed by the other saved devices up to the size limit.
    fun saveDevice(device: Device2) {
        val json = device.toJson2()
        if (json != null) {
            val arr = get(BYTECAST_SINK_SP_DEVICE_KEY, JSONArray())
            val result = JSONArray()
            // The new device's JSON always takes index 0, so the list stays ordered from most to
            // least recently saved.
            result.put(0, json)

            for (i in 0 until arr.length()) {
                val curDevice = DefaultDevice.fromJson(arr.optJSONObject(i))
                // Checked before each append, so the cap of ten counts the new device; with twelve
                // saved, at most nine older entries are kept and the rest are dropped.
                if (result.length() >= MAX_CACHE_DEVICE_SIZE) {
                    break
                }
                // Earlier copies equal to the new device are skipped so it appears only once.
                if (device != curDevice) {
                    result.put(arr.get(i))
                }
            }
            put(BYTECAST_SINK_SP_DEVICE_KEY, result)
        }
    }
}
