/*
 * Validates and repairs the playback info sent to a cast target. Both methods look for the
 * resolution entry whose resolution equals targetResolution and whose URL starts with http.
 * checkPlayInfo only reports what is wrong, while modifyPlayInfoToAvailable rewrites the entry and
 * targetResolution so that the same lookup can succeed.
 */
package com.bytedance.ott.common.utils

import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2

object CastPlayHelper {

    /**
     * Returns an empty string when the target entry exists and has an http URL; otherwise returns
     * the message of the first check that fails, so callers treat any non-empty result as an
     * error.
     */
    fun checkPlayInfo(playInfo: VideoInfo2): String {
        if (playInfo.targetResolution.isNullOrEmpty()) {
            return "targetResolution is empty"
        }
        if (playInfo.resolutionInfoList.isNullOrEmpty()) {
            return "resolutionInfoList is empty"
        }
        // On duplicate resolutions the first matching entry wins, the same rule
        // modifyPlayInfoToAvailable uses.
        val tartResolutionInfo = playInfo.resolutionInfoList.firstOrNull {
            it.resolution == playInfo.targetResolution
        } ?: return "tartResolutionInfo is null"
        if (tartResolutionInfo.url.isNullOrEmpty()) {
            return "tartResolutionInfo url is empty"
        }
        try {
            if (!isHttpUrl(tartResolutionInfo.url)) {
                return "url schema is not support, current url is ${tartResolutionInfo.url}"
            }
        } catch (e: Exception) {
            return "check url scheme error, exception is $e"
        }
        return ""
    }

    /**
     * Mutates playInfo and returns a code with accumulated notes: -2001 for an empty list, -2002
     * when no entry has an http URL, and otherwise -2003, even when nothing had to be changed.
     */
    fun modifyPlayInfoToAvailable(playInfo: VideoInfo2): Pair<Int, String> {
        val errorMsg = StringBuilder()
        if (playInfo.resolutionInfoList.isNullOrEmpty()) {
            errorMsg.append("resolutionInfoList is empty")
            return Pair(-2001, errorMsg.toString())
        }
        var tartResolutionInfo: ResolutionInfo? = playInfo.resolutionInfoList.firstOrNull {
            it.resolution == playInfo.targetResolution
        }
        if (tartResolutionInfo != null && !isHttpUrl(tartResolutionInfo.url)) {
            errorMsg.append("tartResolutionInfo is not http url\n")
            tartResolutionInfo = null
        }

        // Falls back to the first entry with an http URL and copies its resolution into
        // targetResolution, so a later lookup by targetResolution finds that entry.
        if (tartResolutionInfo == null) {
            errorMsg.append("tartResolutionInfo is null\n")
            tartResolutionInfo = playInfo.resolutionInfoList.firstOrNull {
                isHttpUrl(it.url)
            }
            if (tartResolutionInfo != null) {
                playInfo.targetResolution = tartResolutionInfo.resolution
            }
        }

        if (tartResolutionInfo == null) {
            errorMsg.append("find http url fail\n")
            return Pair(-2002, errorMsg.toString())
        }

        // Reached when the kept or fallback entry has an empty resolution; both sides get the same
        // placeholder label, so they still match and checkPlayInfo's empty-target check passes.
        if (playInfo.targetResolution.isNullOrEmpty()) {
            errorMsg.append("targetResolution is empty\n")
            playInfo.targetResolution = "默认"
            tartResolutionInfo.resolution = "默认"
        }

        return Pair(-2003, errorMsg.toString())
    }
}
