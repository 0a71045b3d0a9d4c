/*
 * Describes a video to play, with a list of resolution entries and a targetResolution that picks
 * which entry's url is used. Lookups match the resolution key exactly and return the first
 * matching entry. create builds an info with a single entry. Equality compares title, id and the
 * url that the target resolution resolves to.
 */
package com.bytedance.ott.common.bean

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoInfo2 {

    @SerializedName("video_type")
    var videoType: Int = 0

    @SerializedName("title")
    var title: String? = ""

    @SerializedName("video_id")
    var videoId: String? = ""

    @SerializedName("start_position")
    var startPosition: Long? = 0L

    @SerializedName("play_config")
    var playConfig: PlayConfig2 = PlayConfig2()

    /**
     * List order matters: a later entry with a duplicate resolution key is never returned by a
     * lookup.
     */
    @SerializedName("resolution_info_list")
    val resolutionInfoList = mutableListOf<ResolutionInfo>()

    @SerializedName("target_resolution")
    var targetResolution: String? = ""

    @SerializedName("live_info")
    var liveInfo: LiveInfo = LiveInfo()

    @Expose(serialize = false, deserialize = false)
    var extras: HashMap<String, Any?> = hashMapOf()

    override fun equals(other: Any?): Boolean {
        // Each side resolves the url through its own targetResolution. If neither side has a
        // matching entry, both urls are null, and equal title and id are enough for equality.
        return other is VideoInfo2 && this.title == other.title
                && this.videoId == other.videoId
                && this.getUrlForResolution(targetResolution) == other.getUrlForResolution(other.targetResolution)
    }

    override fun hashCode(): Int {
        // Built from the same three values that equals compares, so equal objects hash alike.
        return "${title}${videoId}${getUrlForResolution(targetResolution)}".hashCode()
    }

    companion object {
        /**
         * Example: create("u") sets targetResolution to "默认" and adds one entry with resolution
         * "默认" and url "u", so getUrlForResolution() returns "u".
         */
        fun create(
            url: String, title: String = "", startPosition: Long = 0L,
            targetResolution: String = "默认", showResolution: String = "默认"
        ): VideoInfo2 {
            val info = VideoInfo2()
            info.targetResolution = targetResolution
            info.title = title
            info.startPosition = startPosition

            val resolutionInfo = ResolutionInfo()
            resolutionInfo.url = url
            resolutionInfo.resolution = targetResolution
            resolutionInfo.showResolution = showResolution

            return info.addResolutionInfo(resolutionInfo)
        }
    }

    fun addResolutionInfo(info: ResolutionInfo): VideoInfo2 {
        // Appends without checking for duplicates.
        resolutionInfoList.add(info)
        return this
    }

    fun getUrlForResolution(resolution: String? = targetResolution): String? {
        // A null argument falls back to targetResolution. For example, with target "720p",
        // getUrlForResolution(null) gives the url of the first "720p" entry, or null when there is
        // none.
        val info = findResolutionInfo(resolution ?: targetResolution)
        return info?.url
    }

    /**
     * An explicit null argument is compared as null; the default value applies only when the
     * argument is omitted.
     */
    fun findResolutionInfo(resolution: String? = targetResolution): ResolutionInfo? {
        return resolutionInfoList.firstOrNull {
            it.resolution == resolution
        }
    }

    /**
     * The resolution entry that targetResolution names, or null.
     */
    fun toResolutionInfo(): ResolutionInfo? = findResolutionInfo()

    override fun toString(): String {
        return "{videoId: $videoId, title: $title, startPosition: $startPosition, " +
                "playConfig: $playConfig, targetResolution: $targetResolution, " +
                "resolutionInfoList: $resolutionInfoList, videoType: $videoType, " +
                "liveInfo: $liveInfo, extras: $extras" +
                "}"
    }
}
