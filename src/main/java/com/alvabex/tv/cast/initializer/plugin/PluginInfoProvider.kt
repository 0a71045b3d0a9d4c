/*
 * Describes the cast plugin as a JsonSource. Its name is the host device id, and setParams writes
 * the plugin tag and the cast version code into the caller's object.
 */
package com.alvabex.tv.cast.initializer.plugin

import com.bytedance.ott.common.api.spi.JsonSource
import com.alvabex.tv.cast.initializer.deviceinfo.DeviceInfoProvider
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import org.json.JSONObject

class PluginInfoProvider : JsonSource {

    override fun getName(): String {
        return DeviceInfoProvider.getDeviceId()
    }

    override fun setParams(json: JSONObject) {
        // Mutates the given object in place; org.json put replaces any existing values under these
        // keys.
        json.apply {
            put("plugin", "cast")
            put("plugin_version", CastPluginUtils.getCastVersionCode())
        }
    }
}
