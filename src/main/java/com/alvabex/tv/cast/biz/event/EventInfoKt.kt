/*
 * Attaches an EventInfo and a PlayQuality trace to a VideoInfo2 by storing them in its extras map
 * under fixed keys, and reads them back with casts. The readers return null until the matching add
 * call has run on that same VideoInfo2. playInfoProxy builds the EventInfo from a Device2. Only
 * bdlink devices mark it valid and copy ids and the business extra, while the cast URL and log
 * extras come from any non-null device.
 */
package com.alvabex.tv.cast.biz.event

import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.bean.VideoInfo2
import com.alvabex.tv.cast.biz.playquality.PlayQuality

/**
 * The nullable cast yields null when the key is absent, but throws if an object of another type
 * was stored under this key.
 */
val VideoInfo2.eventInfo: EventInfo?
    get() = this.extras["eventInfo"] as EventInfo?

fun VideoInfo2.addEventInfo(eventInfo: EventInfo) {
    this.extras["eventInfo"] = eventInfo
}

fun VideoInfo2.addCastPlayTrace(castPlayTrace: PlayQuality) {
    this.extras["castPlayTrace"] = castPlayTrace
}

val VideoInfo2.castPlayTrace: PlayQuality?
    get() = this.extras["castPlayTrace"] as PlayQuality?

// The call forms the callers use for the two entries above.
@JvmName("eventInfoOf") fun VideoInfo2.getEventInfo() = eventInfo
@JvmName("eventInfoOfInfo") fun getEventInfo(info: VideoInfo2) = info.eventInfo
@JvmName("castPlayTraceOf") fun VideoInfo2.getCastPlayTrace() = castPlayTrace
@JvmName("castPlayTraceOfInfo") fun getCastPlayTrace(info: VideoInfo2) = info.castPlayTrace
fun VideoInfo2.setCastPlayTrace(trace: PlayQuality) = addCastPlayTrace(trace)
@JvmName("setCastPlayTraceOf") fun setCastPlayTrace(info: VideoInfo2, trace: PlayQuality) = info.addCastPlayTrace(trace)

fun VideoInfo2.playInfoProxy(device: Device2?): VideoInfo2 {
    val eventInfo = EventInfo()
    eventInfo.isValid = false
    if (device != null && device.isBdLink) {
        eventInfo.isValid = true
        eventInfo.deviceId = device.commonParams.optString("deviceId", "")
        eventInfo.aid = device.commonParams.optInt("aid", 0)
        eventInfo.sceneId = device.commonParams.optInt("scene_id", 0)
        this.extras["__tv_business_extra__"] =
                device.commonParams.optJSONObject("__tv_business_extra__")
    }

    // This is filled for non-bdlink devices too. A null device gives an empty URL and null log
    // extras.
    eventInfo.castUrl = device?.protocol ?: ""
    eventInfo.logExtra = device?.commonParams?.optJSONObject("log_extra")
    this.addEventInfo(eventInfo)
    return this
}
