/*
 * Chooses the stream data and playback quality for live rooms whose source is "info". isPlayable
 * accepts a room that has either default or H.265 stream data. getStreamUrl picks one of those
 * JSON strings and, when a feature flag is on, rewrites every nested sdk_params object.
 * selectQuality maps a quality key to a LiveCoreSDKData.Quality, after letting
 * ResolutionDowngrader swap the key on weak devices, and writes any swapped key into
 * SinkVideoPlayerControllerProxy.playInfo. Keys it cannot match fall back to LiveStreamResolver.
 */
package com.alvabex.tv.cast.biz.live.playback

import android.text.TextUtils
import com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData
import com.bytedance.ott.common.bean.LiveInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.settings.CastSinkSettings
import org.json.JSONObject

class InfoLiveStrategy : LiveQualityProvider {
    override fun isPlayable(videoInfo: VideoInfo2?): Boolean {
        // A null videoInfo is not playable.
        return videoInfo?.let {
            it.liveInfo.streamData.isNotEmpty() || it.liveInfo.h265StreamData.isNotEmpty()
        } ?: false
    }

    override fun selectQuality(liveInfo: LiveInfo, sdkKey: String, resultStreamData: String): LiveCoreSDKData.Quality? {
        val videoOrientation = liveInfo.orientation
        // orientation 1 is portrait
        val screenSdkKey: String? = when (videoOrientation) {
            1 -> CastFeatureFlags.getPortCastLiveQuality()
            2 -> CastFeatureFlags.getLandCastLiveDefaultResolution()
            else -> ""
        }
        // The orientation-specific flag value wins over the caller's sdkKey. Any other orientation
        // maps to "", and an empty or null flag value falls back, so orientation 0 with sdkKey
        // "hd" gives "hd".
        var finalSdkKey = if (TextUtils.isEmpty(screenSdkKey)) sdkKey else screenSdkKey ?: ""
        var targetQuality: LiveCoreSDKData.Quality? = null
        val qualities = liveInfo.qualityInfo.supportQualityList
        if (qualities.isNotEmpty() && finalSdkKey.isNotEmpty()) {
            // When the downgrader returns a lower key, it replaces finalSdkKey. It is also written
            // into the shared play info's target quality key and target resolution, so those
            // reflect the downgraded choice.
            ResolutionDowngrader.selectDowngradedSdkKey(qualities, finalSdkKey)?.let {
                SinkVideoPlayerControllerProxy.playInfo?.liveInfo?.qualityInfo?.targetQualityKey = it
                SinkVideoPlayerControllerProxy.playInfo?.targetResolution = it
                finalSdkKey = it
            }
            // The loop does not break, so if several entries share the key, the fields of the last
            // one are copied.
            for (castQuality in qualities) {
                if (castQuality.sdkKey == finalSdkKey) {
                    targetQuality = LiveCoreSDKData.Quality().apply {
                        this.sdkKey = castQuality.sdkKey
                        name = castQuality.name
                        encodeFormat = castQuality.encodeFormat
                        level = castQuality.level
                        resolution = castQuality.resolution
                    }
                }
            }
        }
        // Without a match (empty list, empty key or no entry with that key), LiveStreamResolver
        // selects the quality using the caller's original sdkKey, not the flag or downgraded key.
        return targetQuality ?: LiveStreamResolver().selectQuality(liveInfo, sdkKey, resultStreamData)
    }


    override fun getStreamUrl(videoInfo: VideoInfo2?): String {
        return videoInfo?.let { info ->
            val liveInfo = info.liveInfo
            val isH265Supported = LivePlayerSupport.isH265Supported(liveInfo.orientation)
            // H.265 counts as disabled on any lower or low-performance device. Elsewhere the flag
            // decides, and a throw while reading it leaves H.265 enabled.
            val isH265Disabled = if (!PlayerSettingsProxy.isLowerDevice() && !CastPluginUtils.isLowPerformanceDevice()) {
                try {
                    CastFeatureFlags.isLowDeviceLiveDisableH265
                } catch (e: Throwable) {
                    false
                }
            } else {
                true
            }
            // H.265 data is used only when it is supported for this orientation, not disabled and
            // non-empty. Otherwise the default stream data is returned, even if it is empty.
            val streamData: String = if (isH265Supported &&
                        !isH265Disabled && liveInfo.h265StreamData.isNotEmpty()) {
                liveInfo.h265StreamData
            } else {
                liveInfo.streamData
            }
            // With the replace flag off, the chosen string is returned untouched. Otherwise it is
            // parsed as JSON, and a parse failure propagates to the caller.
            if (!CastFeatureFlags.isCastLiveReplaceSdkParams()){
                streamData
            } else {
                // HLS is suggested only when the downgrade-HLS flag is off, the resolution URL
                // contains ".m3u8" and the force-HLS flag is on.
                val useHls = !LivePlayerSupport.isSupportedDevice() && LivePlayerSupport.isM3u8Stream(videoInfo) && CastFeatureFlags.isCastLiveForceHls()
                val root = JSONObject(streamData)
                val data = root.optJSONObject("data")
                // The expected shape is data, then a level-1 key, then a level-2 key, then an
                // object holding flv and sdk_params. Entries that are not objects at either level
                // are skipped.
                if (data != null) {
                    val keysLevel1 = data.keys()
                    while (keysLevel1?.hasNext() == true) {
                        val keyLevel1 = keysLevel1.next()
                        val dataForLevel2 = data.optJSONObject(keyLevel1)
                        if (dataForLevel2 != null) {
                            val keysLevel2 = dataForLevel2.keys()
                            while (keysLevel2?.hasNext() == true) {
                                val keyLevel2 = keysLevel2.next()
                                val dataForLevel3 = dataForLevel2.optJSONObject(keyLevel2)
                                if (dataForLevel3 != null) {
                                    var sdkParamsStr = dataForLevel3.optString("sdk_params")
                                    if (sdkParamsStr != null) {
                                        // sdk_params is itself a JSON string. It is parsed and
                                        // replaced by a new object, so only the fields copied
                                        // below survive.
                                        val sdkParamsObj = JSONObject(sdkParamsStr)
                                        val sdkParamsNew = JSONObject()
                                        // Entries under the "origin" key keep their VCodec as
                                        // given. All others recompute it when it is missing or
                                        // when the replace setting is on.
                                        if (keyLevel1 != "origin") {
                                            val vCodec = sdkParamsObj.optString("VCodec")
                                            if (vCodec.isNullOrEmpty() || CastSinkSettings.enableVCodecParamsReplace) {
                                                // derive the codec from the flv url
                                                val flv = dataForLevel3.optString("flv")
                                                sdkParamsNew.put("VCodec", run {
                                                    // Example: under level-1 key "hd", an flv URL
                                                    // containing "hd5.flv" yields "bytevc1", and any
                                                    // other URL yields "h264".
                                                    if (flv != null && flv.contains("${keyLevel1}5.flv")) {
                                                        "bytevc1"
                                                    } else {
                                                        "h264"
                                                    }
                                                })
                                            } else {
                                                sdkParamsNew.put("VCodec", sdkParamsObj.optString("VCodec"))
                                            }
                                        } else {
                                            sdkParamsNew.put("VCodec", sdkParamsObj.optString("VCodec"))
                                        }
                                        // A missing gop or vbitrate becomes 0, and a missing
                                        // resolution becomes an empty string.
                                        sdkParamsNew.put("gop", sdkParamsObj.optInt("gop"))
                                        sdkParamsNew.put("resolution", sdkParamsObj.optString("resolution"))
                                        sdkParamsNew.put("vbitrate", sdkParamsObj.optInt("vbitrate"))
                                        if (useHls) {
                                            sdkParamsNew.put("SuggestFormat", "hls")
                                        } else {
                                            sdkParamsNew.put("SuggestFormat", "flv")
                                        }
                                        // Settings keys are put after the computed ones, so a key
                                        // such as SuggestFormat in settings replaces the computed
                                        // value.
                                        val settingsSdkParams = CastFeatureFlags.getCastLiveSdkParams()
                                        if (settingsSdkParams != null) {
                                            // params from settings override the computed ones
                                            try {
                                                if (!TextUtils.isEmpty(settingsSdkParams)) {
                                                    val extraParams = JSONObject(settingsSdkParams)
                                                    extraParams.keys().forEach {
                                                        sdkParamsNew.put(it, extraParams.opt(it))
                                                    }
                                                }
                                            } catch (e: Throwable) {
                                                // malformed settings are ignored
                                            }
                                        }
                                        sdkParamsStr = sdkParamsNew.toString()
                                    }
                                    // dataForLevel3 is the object held inside root, so this write
                                    // shows up in root.toString().
                                    dataForLevel3.put("sdk_params", sdkParamsStr)
                                }
                            }
                        }
                    }
                }
                root.toString()
            }
        } ?: ""
    }
}
