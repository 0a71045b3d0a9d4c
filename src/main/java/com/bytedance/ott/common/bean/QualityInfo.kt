package com.bytedance.ott.common.bean

import com.google.gson.annotations.SerializedName

/**
 * targetQualityKey stays "" until it is set or deserialised.
 */
class QualityInfo {
    @SerializedName("support_quality_list")
    private var supportQualityList: MutableList<CastQualityInfo> = arrayListOf()

    @SerializedName("target_quality_key")
    private var targetQualityKey: String = ""

    fun getSupportQualityList() = supportQualityList

    fun setTargetQualityKey(targetQualityKey: String) {
        this.targetQualityKey = targetQualityKey
    }

    fun getTargetQualityKey() = targetQualityKey
}
