/*
 * Carries the settings for one live playback: room, orientation, time-shift support and start time
 * are fixed at creation, while stream data, chosen quality and display mode stay mutable.
 */
package com.alvabex.tv.cast.biz.live.playback

import com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.alvabex.tv.cast.biz.event.EventInfo

class LiveStreamParams(
    val enabled: Boolean,
    val roomId: Long,
    val orientation: Int,
    val supportsTimeShift: Boolean,
    val startTime: Long,
    var resultStreamData: String,
    var quality: LiveCoreSDKData.Quality,
    val event: EventInfo?,
    var displayMode: Int,
    val danmakuSetting: DanmakuSetting?
)
