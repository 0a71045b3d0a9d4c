/*
 * Danmaku display settings mapped to JSON by Gson, with keys taken from the SerializedName
 * annotations. The companion constants are the area and font-size codes.
 */
package com.bytedance.ott.common_entity.danmaku

import com.google.gson.annotations.SerializedName

class DanmakuSetting {
    /**
     * Starts at 0, which is DANMAKU_AREA_CLOSE. fontSize also starts at 0, which is
     * DANMAKU_FONT_BIG.
     */
    @SerializedName("danmaku_area")
    var danmakuArea: Int = 0
    @SerializedName("font_size")
    var fontSize: Int = 0
    @SerializedName("alpha")
    var fontAlpha: Float = 100f
    @SerializedName("extras")
    var extras: HashMap<String, Any> = HashMap()

    override fun toString(): String {
        return "DanmakuSetting(danmakuArea=$danmakuArea, fontSize=$fontSize, fontAlpha=$fontAlpha, extras=$extras)"
    }

    companion object {
        const val DANMAKU_AREA_CLOSE = 0
        const val DANMAKU_AREA_TOP = 1
        const val DANMAKU_AREA_HALF = 2
        const val DANMAKU_AREA_ALL = 3

        const val DANMAKU_FONT_BIG = 0
        const val DANMAKU_FONT_MIDDLE = 1
        const val DANMAKU_FONT_SMALL = 2
    }
}
