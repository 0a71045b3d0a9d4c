/*
 * Builds the LiveStreamParams for the live player and holds the device and stream checks that the
 * strategies use. createPlayerInfo picks InfoLiveStrategy for source "info" and LiveStreamResolver
 * otherwise. It then calls isPlayable, getStreamUrl and selectQuality in that order, and the
 * stream string from getStreamUrl feeds both the seek check and the quality choice. Any failure
 * along the way is logged and yields null.
 */
package com.alvabex.tv.cast.biz.live.playback

import com.bytedance.ott.common.bean.LiveInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.biz.event.getEventInfo
import com.alvabex.tv.cast.initializer.utils.CastLogger
import org.json.JSONObject

object LivePlayerSupport {

    fun createPlayerInfo(videoInfo: VideoInfo2?, sdkKey: String): LiveStreamParams? {
        if (videoInfo == null || videoInfo.liveInfo == null) {
            return null
        }
        val liveInfo: LiveInfo = videoInfo.liveInfo

        val streamResolver: LiveQualityProvider = if (liveInfo.source == "info") {
            InfoLiveStrategy()
        } else {
            LiveStreamResolver()
        }

        // Any Throwable, including JSON parse errors from getStreamUrl or hasTslForAll, is caught
        // and turned into null.
        return try {
            val isPlayable = streamResolver.isPlayable(videoInfo)
            if (!isPlayable) {
                CastLogger.log("useLivePlayer", "$streamResolver use video player not support, ${liveInfo.streamData.isEmpty()}, ${liveInfo.h265StreamData.isEmpty()}")
                null
            } else {
                val streamData: String = streamResolver.getStreamUrl(videoInfo)
                if (streamData.isEmpty()) {
                    CastLogger.log("useLivePlayer", "$streamResolver use video player streamData isEmpty, ${liveInfo.streamData.isEmpty()}, ${liveInfo.h265StreamData.isEmpty()}")
                    null
                } else {
                    // When the source allows seeking, isEnableSeek on the shared liveInfo is
                    // overwritten with whether every stream entry carries a tsl value. The params
                    // still receive isSeekEnabled.
                    if (liveInfo.isSeekEnabled) {
                        liveInfo.isEnableSeek = hasTslForAll(streamData)
                        CastLogger.log("useLivePlayer", "xsg enable seek: ${liveInfo.isEnableSeek}")
                    } else {
                        CastLogger.log("useLivePlayer", "enableSeek from source is false")
                    }
                    LiveStreamParams(isPlayable, liveInfo.roomId, liveInfo.orientation, liveInfo.isSeekEnabled, liveInfo.roomStartTime,
                            streamData, streamResolver.selectQuality(liveInfo, sdkKey, streamData), videoInfo.getEventInfo(),
                            0, videoInfo.playConfig.danmakuSetting)
                }
            }
        } catch (error: Throwable) {
            CastLogger.log("useLivePlayer", "$streamResolver isSupportLive error: $error")
            null
        }
    }

    /**
     * Returns false outright when the downgrade-HLS flag is on, and true when there is no data
     * object. Otherwise each level-2 entry must be an object with a non-empty tsl, and the first
     * that is not makes the inline forEach return false from the whole function. Level-1 entries
     * that are not objects are skipped.
     */
    private fun hasTslForAll(data: String): Boolean {
        if (isSupportedDevice()) {
            return false
        }
        val root = JSONObject(data)
        val items = root.optJSONObject("data") ?: return true
        items.keys()?.forEach {
            val item = items.optJSONObject(it) ?: return@forEach
            item.keys()?.forEach { key ->
                val subItem = item.optJSONObject(key)
                val tsl = subItem?.optString("tsl")
                if (tsl.isNullOrEmpty()) {
                    return false
                }
            }
        }
        return true
    }


    /**
     * The land-replace-port flag forces the landscape setting for every orientation. Without it,
     * any orientation other than 1, including null, also uses the landscape setting.
     */
    fun isH265Supported(orientation: Int?): Boolean {
        return if (CastFeatureFlags.isLandReplacePortH265Enabled()) {
            val isSupport = PlayerSettingsProxy.isLandVideoOpenH265()
            CastLogger.log("isSupportH265", " mLandVideoH265EnableReplacePortVideo: true isLandVideoOpenH265: $isSupport")
            isSupport
        } else if (orientation != 1) {
            val isSupport = PlayerSettingsProxy.isLandVideoOpenH265()
            CastLogger.log("isSupportH265", " orientation: $orientation isLandVideoOpenH265: $isSupport")
            isSupport
        } else {
            val isSupport = PlayerSettingsProxy.isPortVideoOpenH265()
            CastLogger.log("isSupportH265", " orientation: $orientation isPortVideoOpenH265: $isSupport")
            isSupport
        }
    }

    fun isSupportedDevice(): Boolean {
        return CastFeatureFlags.isCastLiveDowngradeHls()
    }


    /**
     * False when videoInfo or its resolution URL is null.
     */
    fun isM3u8Stream(videoInfo: VideoInfo2?): Boolean {
        return videoInfo?.getUrlForResolution()?.contains(".m3u8") ?: false
    }
}
