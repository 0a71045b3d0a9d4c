/*
 * Supplies host and device identity values for the cast plugin: device id, app id, app name,
 * update version code and the cast display name. It also bundles several of them with Build fields
 * into one JSON object. Most getters read from HostApplicationUtils on each call and rethrow any
 * failure. The update version code is the one value with a fallback, to manifest meta-data.
 */
package com.alvabex.tv.cast.initializer.deviceinfo

import android.content.Context
import android.os.Build
import com.bytedance.common.utility.android.ManifestData
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.settings.CastSinkSettings
import org.json.JSONObject

object DeviceInfoProvider {

    private var cachedVersion = -1
    private var updateVersionCode: Int = -1

    fun getDeviceId(): String {
        // runCatching followed by getOrThrow rethrows whatever the host call throws, so callers
        // see the same failure as a direct call.
        return runCatching(HostApplicationUtils::getDeviceId).getOrThrow()
    }

    fun getAid(): Int {
        return runCatching(HostApplicationUtils::getAid).getOrThrow()
    }

    fun getUpdateVersionCode(): Int {
        // The value is re-read on every call, so the field only holds the last result rather than
        // serving as a cache.
        updateVersionCode = HostApplicationUtils.getUpdateVersionCode()
        // Only a negative host value triggers the manifest lookup; zero and above are returned as
        // they are.
        if (updateVersionCode < 0) {
            // Fall back to the manifest meta-data; failures keep the host's value
            try {
                val context = CastHostUtils.getHostApplication() as Context
                updateVersionCode = ManifestData.getInt(context, "UPDATE_VERSION_CODE")
            } catch (e: Exception) {
            }
        }
        return updateVersionCode
    }

    fun getCastName(): String {
        // With the setting off, the target app always reports the fixed string; other apps
        // use the device name.
        if (!CastSinkSettings.castNameConfigEnable()) {
            if (TargetAppChecker.isTargetApp()) {
                return "我的鲜时光"
            }
        }
        return CastHostUtils.getDeviceName2()
    }

    fun getAppName(): String {
        return kotlin.runCatching {
            return@runCatching HostApplicationUtils.getAppName()
        }.getOrThrow()
    }

    fun getDeviceInfoJson(): JSONObject {
        // getAid is called twice, so "aid" and "app_id" carry the same value. An exception from
        // any getter leaves the method, and no partial object is returned.
        return JSONObject().apply {
            put("aid", getAid())
            put("appName", getAppName())
            put("app_id", getAid())
            put("device_id", getDeviceId())
            put("model", Build.MODEL)
            put("brand", Build.BRAND)
            put("hardware", Build.HARDWARE)
            put("manufacturer", Build.MANUFACTURER)
        }
    }
}
