/*
 * Gson-mapped playback settings. A key missing from the JSON keeps its initializer value (player
 * type -1, ui type 1). toString leaves out the danmaku setting.
 */
package com.bytedance.ott.common.bean

import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.google.gson.annotations.SerializedName

class PlayConfig2 {

    @SerializedName("player_type")
    var playerType: Int = -1

    @SerializedName("ui_type")
    var uiType: Int = 1

    @SerializedName("danmaku_setting")
    var danmakuSetting: DanmakuSetting = DanmakuSetting()

    companion object {}

    override fun toString(): String {
        return "{playerType: $playerType, uiType: $uiType, }"
    }
}
