/*
 * Answers a video framework's state queries for a live cast by passing the lifecycle questions to
 * the wrapped CastLiveView and giving fixed values for everything else. Only the released,
 * started, error, playing, paused and completed checks read live state. The position, duration,
 * volume, resolution, bitmap and engine queries return zero, false, empty or null whatever the
 * view is doing.
 */
package com.alvabex.tv.cast.biz.live

import android.graphics.Bitmap
import android.util.SparseArray
import com.ss.android.videoshop.api.VideoStateInquirer
import com.ss.android.videoshop.entity.PlayEntity
import com.ss.ttm.player.PlaybackParams
import com.ss.ttvideoengine.Resolution
import com.ss.ttvideoengine.model.VideoInfo
import com.ss.ttvideoengine.model.VideoModel

class LiveVideoStateInquirer(private val castLiveView: CastLiveView) : VideoStateInquirer {

    /**
     * Released reflects the view's stop-requested flag. That is a separate check from the
     * isStopped call used by isVideoPlayCompleted below.
     */
    override fun isReleased(): Boolean {
        return this.castLiveView.isStopRequested()
    }

    fun isStarted(): Boolean {
        return this.castLiveView.isStarted()
    }

    fun isError(): Boolean {
        return this.castLiveView.hasError()
    }

    override fun isPlaying(): Boolean {
        return this.castLiveView.isPlaying()
    }

    override fun isPaused(): Boolean {
        return this.castLiveView.isPaused()
    }

    fun isFullScreen(): Boolean {
        return false
    }

    fun isEnteringFullScreen(): Boolean {
        return false
    }

    fun isExitingFullScreen(): Boolean {
        return false
    }

    fun isFullScreening(): Boolean {
        return false
    }

    fun isHalfScreen(): Boolean {
        return false
    }

    fun isSystemPlayer(): Boolean {
        return false
    }

    /**
     * Completion is read from the view's stopped state, so any stop of the live view reports as a
     * completed play.
     */
    override fun isVideoPlayCompleted(): Boolean {
        return this.castLiveView.isStopped()
    }

    fun getWatchedDuration(): Int {
        return 0
    }

    fun getWatchedDurationForLastLoop(): Int {
        return 0
    }

    fun getStartPlayPosition(): Long {
        return 0L
    }

    /**
     * Position and duration stay at 0 for every call, so callers cannot derive progress or a seek
     * range from this inquirer.
     */
    override fun getCurrentPosition(): Int {
        return 0
    }

    override fun getDuration(): Int {
        return 0
    }

    fun getCurrentVideoInfo(): VideoInfo? {
        return null
    }

    fun getResolution(): Resolution? {
        return null
    }

    fun getVideoModel(): VideoModel? {
        return null
    }

    fun getVideoInfos(): SparseArray<VideoInfo>? {
        return null
    }

    fun getResolutionCount(): Int {
        return 0
    }

    fun getDownloadSpeed(): Long {
        return 0L
    }

    override fun getEngineInfo(): String {
        return ""
    }

    fun getVolume(): Float {
        return 0f
    }

    fun getMaxVolume(): Float {
        return 0f
    }

    fun getStringOption(key: Int): String {
        return ""
    }

    fun getBitmap(width: Int, height: Int): Bitmap? {
        return null
    }

    fun getBitmapMax(width: Int, height: Int, scale: Boolean): Bitmap? {
        return null
    }

    fun getPlaybackParams(): PlaybackParams? {
        return null
    }

    override fun getHitCacheSize(): Long {
        return 0L
    }

    fun getPlayerType(): String {
        return ""
    }

    override fun getPlayConsumeMap(): Map<String, Long>? {
        return null
    }

    fun isShouldPlay(): Boolean {
        return false
    }

    fun prepare(entity: PlayEntity?) {
    }
}
