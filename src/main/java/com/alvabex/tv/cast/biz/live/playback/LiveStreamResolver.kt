/*
 * Decides whether a cast live video can play, then prepares its stream JSON and quality for the
 * live player. getStreamUrl can rewrite every packet's sdk_params from feature flags and settings.
 * It then either returns the full JSON when H.265 playback applies or writes each listed
 * resolution's URL into main.flv. selectQuality reads the prepared JSON to choose an sdk key,
 * preferring the orientation's configured key when that key exists under data, and reads that
 * key's resolution. Every decision reads LivePlayerSupport and CastFeatureFlags again on each
 * call.
 */
package com.alvabex.tv.cast.biz.live.playback

import com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData
import com.bytedance.ott.common.bean.LiveInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.settings.CastSinkSettings
import org.json.JSONObject

class LiveStreamResolver : LiveQualityProvider {

    /**
     * Null input is unplayable. If H.265 is supported for the orientation, the video is accepted
     * before the stream data and resolution list are checked at all.
     */
    override fun isPlayable(videoInfo: VideoInfo2?): Boolean {
        if (videoInfo == null) {
            return false
        }
        val liveInfo = videoInfo.liveInfo
        if (LivePlayerSupport.isH265Supported(liveInfo.orientation)) {
            return true
        }
        val streamData = liveInfo.streamData
        val resolutionList = videoInfo.resolutionInfoList
        if (streamData.isNullOrEmpty() || resolutionList.isNullOrEmpty()) {
            CastLogger.log("LiveSupportV0", "streamData or list is empty")
            return false
        }
        // When isSupportedDevice is true, every resolution URL must contain .flv, and a single
        // non-flv URL rejects the whole video.
        val flvOnly = LivePlayerSupport.isSupportedDevice()
        if (!flvOnly) {
            return true
        }
        for (resolution in resolutionList) {
            if (!resolution.url.contains(".flv")) {
                CastLogger.log("LiveSupportV0", "only support flv but url is not flv")
                return false
            }
        }
        return true
    }

    /**
     * Returns an empty string on null input, missing stream data or list, a missing data object,
     * or any resolution that cannot be written in. Malformed JSON throws out of this method.
     */
    override fun getStreamUrl(videoInfo: VideoInfo2?): String {
        if (videoInfo == null) {
            return ""
        }
        val liveInfo = videoInfo.liveInfo
        val orientation = liveInfo.orientation
        val streamData = liveInfo.streamData
        val resolutionList = videoInfo.resolutionInfoList
        if (streamData.isNullOrEmpty() || resolutionList.isNullOrEmpty()) {
            CastLogger.log("LiveSupportV0", "streamData or list is empty")
            return ""
        }
        val root = JSONObject(streamData)
        val data = root.optJSONObject("data") ?: return ""
        // Rebuilds each packet's sdk_params, choosing the codec and merging settings-provided params
        if (CastFeatureFlags.instance.isCastLiveReplaceSdkParams()) {
            // Walks data.<streamKey>.<packet> and edits each packet object in place inside root,
            // so the rewrite is part of whatever JSON is returned below.
            val streamIter = data.keys()
            while (streamIter.hasNext()) {
                val streamKey = streamIter.next()
                val streamObj = data.optJSONObject(streamKey) ?: continue
                val packetIter = streamObj.keys()
                while (packetIter != null && packetIter.hasNext()) {
                    val packet = streamObj.optJSONObject(packetIter.next()) ?: continue
                    val sdkParams = packet.optString("sdk_params")
                    var replaceParams: String? = null
                    if (!sdkParams.isNullOrEmpty()) {
                        val sdkParamsJson = JSONObject(sdkParams)
                        val replaceJson = JSONObject()
                        // The origin stream keeps its own VCodec unchanged.
                        if (when (streamKey) {
                                "origin" -> true
                                else -> false
                            }
                        ) {
                            replaceJson.put("VCodec", sdkParamsJson.optString("VCodec"))
                        } else {
                            // Other streams keep a non-empty VCodec unless
                            // enableVCodecParamsReplace is on; otherwise the codec comes from the
                            // flv URL. Example: key hd with a URL containing hd5.flv gives
                            // bytevc1, and anything else gives h264.
                            val vcodecValue = sdkParamsJson.optString("VCodec")
                            if (!vcodecValue.isNullOrEmpty() && !CastSinkSettings.enableVCodecParamsReplace) {
                                replaceJson.put("VCodec", sdkParamsJson.optString("VCodec"))
                            } else {
                                val flvUrl = packet.optString("flv")
                                if (flvUrl != null && flvUrl.contains("${streamKey}5.flv")) {
                                    replaceJson.put("VCodec", "bytevc1")
                                } else {
                                    replaceJson.put("VCodec", "h264")
                                }
                            }
                        }
                        // Only gop, resolution and vbitrate carry over from the original params,
                        // and missing ones become 0 or empty strings.
                        replaceJson.put("gop", sdkParamsJson.optInt("gop"))
                        replaceJson.put("resolution", sdkParamsJson.optString("resolution"))
                        replaceJson.put("vbitrate", sdkParamsJson.optInt("vbitrate"))
                        // JSON keys from the flag are merged last and overwrite the copied values.
                        // Flag text that cannot be parsed is ignored and leaves the copied set as
                        // it is.
                        val extraParams = CastFeatureFlags.instance.getCastLiveSdkParams()
                        if (extraParams != null) {
                            try {
                                if (!android.text.TextUtils.isEmpty(extraParams)) {
                                    val extraJson = JSONObject(extraParams)
                                    val keys = extraJson.keys()
                                    while (keys.hasNext()) {
                                        val key = keys.next()
                                        replaceJson.put(key, extraJson.opt(key))
                                    }
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                        replaceParams = replaceJson.toString()
                    }
                    // When sdk_params is empty, replaceParams stays null, and putting null removes
                    // the sdk_params key from the packet.
                    packet.put("sdk_params", replaceParams)
                }
            }
        }

        // The JSON is returned whole only when H.265 is supported and neither forcing H.264 nor
        // forcing HLS applies. Forcing HLS needs an unsupported device, an m3u8 stream and the
        // flag turned on.
        val isH265Support = LivePlayerSupport.isH265Supported(orientation)
        val force264 = CastFeatureFlags.instance.isCastLiveForce264()
        val forceHls = !LivePlayerSupport.isSupportedDevice() &&
            LivePlayerSupport.isM3u8Stream(videoInfo) &&
            CastFeatureFlags.instance.isCastLiveForceHls()
        if (isH265Support && !force264 && !forceHls) {
            return root.toString()
        }
        // Each resolution entry names its data key, and its main.flv is overwritten with the
        // entry's URL. A missing key or main ends the method with an empty string.
        for (resolution in resolutionList) {
            if (LivePlayerSupport.isSupportedDevice() && !resolution.url.contains(".flv")) {
                return ""
            }
            val quality = data.optJSONObject(resolution.resolution) ?: return ""
            val main = quality.optJSONObject("main") ?: return ""
            if (main.put("flv", resolution.url) == null) {
                return ""
            }
        }
        return root.toString()
    }

    override fun selectQuality(
        liveInfo: LiveInfo,
        sdkKey: String,
        resultStreamData: String
    ): LiveCoreSDKData.Quality {
        val quality = LiveCoreSDKData.Quality()
        quality.sdkKey = resolveSdkKey(liveInfo.orientation, sdkKey, resultStreamData)
        quality.resolution = extractResolution(resultStreamData, quality.sdkKey)
        return quality
    }

    /**
     * Reads data.<quality>.main.sdk_params.resolution, where sdk_params is itself a JSON string.
     * Any missing level or parse error gives an empty string.
     */
    private fun extractResolution(streamData: String, quality: String): String {
        return try {
            val root = JSONObject(streamData)
            val data = root.optJSONObject("data") ?: return ""
            val qualityObj = data.optJSONObject(quality) ?: return ""
            val main = qualityObj.optJSONObject("main") ?: return ""
            val sdkParams = main.optString("sdk_params")
            val paramsJson = JSONObject(sdkParams ?: return "")
            paramsJson.optString("resolution")
        } catch (ignored: Throwable) {
            ""
        }
    }

    /**
     * Orientations 1 and 2 read different flags. Any other orientation, an empty preferred key, a
     * key absent under data, or JSON that cannot be parsed falls back to the caller's key.
     */
    private fun resolveSdkKey(orientation: Int?, fallback: String, streamUrl: String): String {
        val preferred = when (orientation) {
            1 -> CastFeatureFlags.instance.getPortCastLiveQuality()
            2 -> CastFeatureFlags.instance.getLandCastLiveDefaultResolution()
            else -> ""
        }
        if (android.text.TextUtils.isEmpty(preferred)) {
            return fallback
        }
        return try {
            val root = JSONObject(streamUrl)
            val data = root.optJSONObject("data") ?: return fallback
            if (data.optJSONObject(preferred) != null) {
                preferred ?: ""
            } else {
                fallback
            }
        } catch (ignored: Throwable) {
            fallback
        }
    }
}
