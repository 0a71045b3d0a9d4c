/*
 * Implements PlayerControl by forwarding each playback command to
 * SinkVideoPlayerControllerProxy.instance inside runOnUIThread, then reporting a numeric action
 * code through CastEventReporter. Every report carries bdLink and sourceAppId. play2 derives both
 * from the VideoInfo2 event info, and all later commands reuse them. Query methods read the proxy
 * directly on the calling thread, with no UI-thread hop and no report. setDanmakuSetting and play3
 * also forward without reporting.
 */
package com.alvabex.tv.cast.initializer.playcontroller

import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.PlayState
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common.utils.runOnUIThread
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.bytedance.ott.sink.api.PlayerControl
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.event.playInfoProxy as attachPlayInfo
import com.alvabex.tv.cast.biz.event.getEventInfo
import com.alvabex.tv.cast.biz.event.setCastPlayTrace
import com.alvabex.tv.cast.biz.playquality.PlayQualityUtils
import com.alvabex.tv.cast.initializer.utils.CastLogger

class PlayControllerImpl : PlayerControl {

    /**
     * Holds the VideoInfo2 from the last play2. stop sets it back to null, while release and reset
     * leave it set.
     */
    private var playInfo: VideoInfo2? = null

    /**
     * bdLink and sourceAppId are set only by play2(playInfo, device). Before that, reports carry
     * false and 0. stop does not reset them, so later reports keep the last session's values.
     */
    private var bdLink = false

    private var sourceAppId = 0

    override fun start() {
        // The report is issued from the calling thread right after the forward is handed to
        // runOnUIThread, so it does not depend on the proxy call's outcome. The same order holds
        // in every reporting method below.
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.start()
        }
        CastEventReporter.reportPlayAction(1006, bdLink, sourceAppId)
    }

    override fun setSource(resolution: String) {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.setSource(resolution)
        }
        // Each reporting method uses its own code: 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007,
        // 1008, 1009 and 1015 appear once each across the class.
        CastEventReporter.reportPlayAction(1004, bdLink, sourceAppId)
    }

    override fun setDanmakuSetting(danmakuSetting: DanmakuSetting) {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.setDanmakuSetting(danmakuSetting)
        }
    }

    override fun release() {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.release()
        }
        CastEventReporter.reportPlayAction(1015, bdLink, sourceAppId)
    }

    override fun setSpeed(speed: Float) {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.setSpeed(speed)
        }
        CastEventReporter.reportPlayAction(1009, bdLink, sourceAppId)
    }

    override fun setVolume(volume: Int) {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.setVolume(volume)
        }
        CastEventReporter.reportPlayAction(1008, bdLink, sourceAppId)
    }

    /**
     * Reads straight from the proxy on the caller's thread, as do the next three getters. None of
     * them reports an action.
     */
    override fun getPlaybackInfo(): ResolutionInfo? {
        return SinkVideoPlayerControllerProxy.instance.getPlaybackInfo()
    }

    override fun getPlayState(): PlayState {
        return SinkVideoPlayerControllerProxy.instance.getPlayState()
    }

    override fun getDuration(): Long {
        return SinkVideoPlayerControllerProxy.instance.getDuration()
    }

    override fun getCurrentPosition(): Long {
        return SinkVideoPlayerControllerProxy.instance.getCurrentPosition()
    }

    override fun resume() {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.resume()
        }
        CastEventReporter.reportPlayAction(1002, bdLink, sourceAppId)
    }

    /**
     * play3 forwards without reporting an action.
     */
    override fun play3(device: Device2?, playInfo: VideoInfo2, from: Int) {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.play3(device, playInfo, from)
        }
    }

    /**
     * Stores playInfo, attaches device data through attachPlayInfo, then reads the event info
     * three times. With no event info, bdLink becomes false, sourceAppId 0 and sceneId 0, and
     * those values still flow into the play trace and into report 1000.
     */
    override fun play2(playInfo: VideoInfo2, device: Device2?) {
        this.playInfo = playInfo
        playInfo.attachPlayInfo(device)
        bdLink = playInfo.getEventInfo()?.isValid ?: false
        sourceAppId = playInfo.getEventInfo()?.aid ?: 0
        val sceneId = playInfo.getEventInfo()?.sceneId ?: 0
        // Inside this block, bdLink and sourceAppId are read from the fields when the block runs,
        // while sceneId is the local value captured now. A CloudDevice gets buildCloudPlayQuality,
        // and any other device, including null, gets buildPlayQuality. The trace is set before
        // play2, so the proxy receives playInfo with the trace already attached.
        runOnUIThread {
            if (device is CloudDevice) {
                playInfo.setCastPlayTrace(
                    PlayQualityUtils.buildCloudPlayQuality(
                        bdLink,
                        sourceAppId,
                        sceneId
                    )
                )
            } else {
                playInfo.setCastPlayTrace(PlayQualityUtils.buildPlayQuality(bdLink, sourceAppId, sceneId))
            }
            SinkVideoPlayerControllerProxy.instance.play2(playInfo)
            CastLogger.info(
                "PlayControllerImpl",
                "start play isBDLink: $bdLink sourceAppId: $sourceAppId"
            )
        }
        CastEventReporter.reportPlayAction(1000, bdLink, sourceAppId)
    }

    override fun pause() {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.pause()
        }
        CastEventReporter.reportPlayAction(1001, bdLink, sourceAppId)
    }

    override fun seekTo(position: Long) {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.seekTo(position)
        }
        CastEventReporter.reportPlayAction(1005, bdLink, sourceAppId)
    }

    override fun stop() {
        // Cleared on the calling thread before the stop is forwarded.
        playInfo = null
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.stop()
        }
        CastEventReporter.reportPlayAction(1003, bdLink, sourceAppId)
    }

    /**
     * Unlike stop, reset leaves playInfo in place.
     */
    override fun reset() {
        runOnUIThread {
            SinkVideoPlayerControllerProxy.instance.reset()
        }
        CastEventReporter.reportPlayAction(1007, bdLink, sourceAppId)
    }

}
