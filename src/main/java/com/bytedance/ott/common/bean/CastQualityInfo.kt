package com.bytedance.ott.common.bean

import com.google.gson.annotations.SerializedName

/**
 * One quality of a live stream, as listed in QualityInfo.support_quality_list; sdkKey is the key
 * the live player and targetQualityKey use.
 */
class CastQualityInfo {
    @SerializedName("id")
    var id: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("desc")
    var desc: String = ""

    @SerializedName("sdk_key")
    var sdkKey: String = ""

    @SerializedName("resolution")
    var resolution: String = ""

    @SerializedName("level")
    var level: Int = 0

    @SerializedName("encode_format")
    var encodeFormat: String = ""
}
