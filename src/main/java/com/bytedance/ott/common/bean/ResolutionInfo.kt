/*
 * One playable variant of a video: a url plus a resolution key and a label for display, mapped
 * from JSON by Gson.
 */
package com.bytedance.ott.common.bean

import com.google.gson.annotations.SerializedName

class ResolutionInfo {
    @SerializedName("url")
    var url: String = ""

    @SerializedName("resolution")
    var resolution: String = ""

    @SerializedName("show_resolution")
    var showResolution: String = ""

    @SerializedName("pixel_count")
    val pixelCount:Long? = 0L

    override fun equals(other: Any?): Boolean {
        // pixelCount is not part of equality or hashing, so entries that differ only in pixel
        // count are equal.
        return other is ResolutionInfo && this.url == other.url
                && this.resolution == other.resolution
                && this.showResolution == other.showResolution
    }

    override fun hashCode(): Int {
        return "${url}${resolution}${showResolution}".hashCode()
    }

    override fun toString(): String {
        return "ResolutionInfo(url='$url', resolution='$resolution', showResolution='$showResolution')"
    }
}
