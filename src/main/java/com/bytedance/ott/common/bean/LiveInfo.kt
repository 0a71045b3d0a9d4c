/*
 * Holds a live room's playback data as Gson maps it through the SerializedName keys: room id and
 * start time, plain and H.265 stream data, camera positions and quality info. A one-shot
 * camera-position switch is kept as the fromChangeCameraPos flag plus targetCameraPos, and
 * consumeTargetCameraPos reads and clears it.
 */
package com.bytedance.ott.common.bean

import com.google.gson.annotations.SerializedName

class LiveInfo {
    @SerializedName("room_id")
    var roomId = 0L
    @SerializedName("orientation")
    var orientation = 0
    @SerializedName("from_change_camera_pos")
    var fromChangeCameraPos = false
    @SerializedName("enable_seek")
    private var enableSeek = false
    @SerializedName("room_start_time")
    var roomStartTime = 0L

    @SerializedName("stream_data")
    var streamData = ""

    @SerializedName("source")
    var source = ""

    @SerializedName("h265_stream_data")
    var h265StreamData = ""

    @SerializedName("camera_pos_info_list")
    private var cameraPosInfoList: MutableList<Any> = arrayListOf()

    @SerializedName("target_camera_pos")
    var targetCameraPos: String = ""

    @SerializedName("quality_info")
    var qualityInfo: QualityInfo = QualityInfo()

    fun isFromChangeCameraPos() = fromChangeCameraPos

    /**
     * Wraps the private enableSeek field, which Gson fills from enable_seek; isSeekEnabled reads
     * the same field.
     */
    var isEnableSeek: Boolean
        get() = enableSeek
        set(enableSeek) {
            this.enableSeek = enableSeek
        }

    // The room's start time, under the name the live preloader compares.
    val startTime get() = roomStartTime

    // Whether the info carries a stream to play.
    val enabled get() = streamData.isNotEmpty() || h265StreamData.isNotEmpty()

    fun consumeTargetCameraPos() =
        (if (isCameraPosChangePending()) targetCameraPos else "").also {
            fromChangeCameraPos = false
        }

    val isSeekEnabled get() = enableSeek

    fun isCameraPosChangePending() = fromChangeCameraPos

    override fun toString(): String {
        return "LiveInfo(roomId=$roomId, streamData='$streamData', orientation=$orientation, source='$source', h265StreamData='$h265StreamData', cameraPosInfoList=$cameraPosInfoList, targetCameraPos='$targetCameraPos', fromChangeCameraPos=$fromChangeCameraPos, enableSeek=$enableSeek, roomStartTime=$roomStartTime)"
    }

    companion object
}
