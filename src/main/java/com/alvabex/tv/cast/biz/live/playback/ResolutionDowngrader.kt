/*
 * Picks a lower quality key when a stream of at least 3840x2160 pixels is requested on a lower
 * device.
 */
package com.alvabex.tv.cast.biz.live.playback

import com.bytedance.ott.common.bean.CastQualityInfo
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.settings.CastSinkSettings

object ResolutionDowngrader {
    /**
     * Returns null unless the device is lower, the downgrade setting is on, both inputs are
     * non-empty, sdkKey is in the list and its "WxH" resolution has at least 3840*2160 pixels.
     * Otherwise it returns the key of the entry just before sdkKey in the original list. For [A,
     * B, C] and key C, the reversed list is [C, B, A], C sits at index 0 and B is returned. For
     * key A the result is null.
     */
    fun selectDowngradedSdkKey(qualities: List<CastQualityInfo>, sdkKey: String?): String? {
        var downgradedSdkKey: String? = null
        // A malformed resolution, such as a non-numeric part or a missing "x", throws; the
        // exception is swallowed and null is returned.
        try {
            if (!PlayerSettingsProxy.isLowerDevice() || !CastSinkSettings.enable4KDowngradeLowerDevice ||
                    qualities.isNullOrEmpty() || sdkKey.isNullOrEmpty()) {
                return downgradedSdkKey
            }
            qualities.firstOrNull { it.sdkKey == sdkKey }?.apply {
                resolution.split("x")?.run {
                    val iCurrentWidth = this[0].toInt()
                    if (iCurrentWidth * this[1].toInt() < 3840 * 2160) {
                        return downgradedSdkKey
                    }
                    qualities.reversed().apply {
                        val gears = this.indexOfFirst { it.sdkKey == sdkKey }
                        if (gears !in 0 until this.size) {
                            return downgradedSdkKey
                        }
                        downgradedSdkKey = this.getOrNull(gears + 1)?.sdkKey
                        return downgradedSdkKey
                    }
                }
            }
        } catch (e: Throwable) {
            // do nothing
        }
        return downgradedSdkKey
    }
}
