package com.bytedance.ott.common.bean

import com.google.gson.annotations.SerializedName

/**
 * Fields keep their initialisers when Gson finds no matching key, so strings default to "" and
 * numbers to 0.
 */
class LiveInfo {
    @SerializedName("room_id")
    private var roomId = 0L
    @SerializedName("orientation")
    private var orientation = 0
    @SerializedName("from_change_camera_pos")
    private var fromChangeCameraPos = false
    @SerializedName("enable_seek")
    private var enableSeek = false
    @SerializedName("room_start_time")
    private var roomStartTime = 0L

    @SerializedName("stream_data")
    private var streamData = ""

    @SerializedName("source")
    private var source = ""

    @SerializedName("h265_stream_data")
    private var h265StreamData = ""

    @SerializedName("camera_pos_info_list")
    private var cameraPosInfoList: MutableList<Any> = arrayListOf()

    @SerializedName("target_camera_pos")
    private var targetCameraPos: String = ""

    @SerializedName("quality_info")
    private var qualityInfo: QualityInfo = QualityInfo()

    fun getRoomId() = roomId

    fun getStreamData() = streamData

    fun getOrientation() = orientation

    fun getSource() = source

    fun getH265StreamData() = h265StreamData

    fun getTargetCameraPos() = targetCameraPos

    fun isFromChangeCameraPos() = fromChangeCameraPos

    fun setEnableSeek(enableSeek: Boolean) {
        this.enableSeek = enableSeek
    }

    fun isEnableSeek() = enableSeek

    fun getRoomStartTime() = roomStartTime

    fun getQualityInfo() = qualityInfo

    /**
     * One-shot read. It returns targetCameraPos only while a camera change is pending, then clears
     * the flag, so a second call returns "".
     */
    fun consumeTargetCameraPos() =
        (if (isCameraPosChangePending()) targetCameraPos else "").also {
            fromChangeCameraPos = false
        }

    fun isSeekEnabled() = enableSeek

    fun isCameraPosChangePending() = fromChangeCameraPos

    /**
     * qualityInfo is left out of the text.
     */
    override fun toString(): String {
        return "LiveInfo(roomId=$roomId, streamData='$streamData', orientation=$orientation, source='$source', h265StreamData='$h265StreamData', cameraPosInfoList=$cameraPosInfoList, targetCameraPos='$targetCameraPos', fromChangeCameraPos=$fromChangeCameraPos, enableSeek=$enableSeek, roomStartTime=$roomStartTime)"
    }

    companion object
}
