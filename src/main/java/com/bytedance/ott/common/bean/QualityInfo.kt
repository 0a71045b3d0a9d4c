package com.bytedance.ott.common.bean

import com.google.gson.annotations.SerializedName

/**
 * targetQualityKey stays "" until it is set or deserialised.
 */
class QualityInfo {
    @SerializedName("support_quality_list")
    var supportQualityList: MutableList<CastQualityInfo> = arrayListOf()

    @SerializedName("target_quality_key")
    var targetQualityKey: String = ""

    // The clarity the play was set to: the chosen quality's key.
    val clarity get() = targetQualityKey
}
