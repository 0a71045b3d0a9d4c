/*
 * Starts cast playback of a PlayEntity on a SimpleMediaView and keeps the view's layers matched to
 * mirror or normal mode. startPlay reports a start event, then takes one of three paths: resume
 * the same entity outside mirror mode, replay the same entity in mirror mode under a fresh id, or
 * set up layers, reuse flags and an engine factory for a new start. The shared playId counter
 * survives across calls and is reset to 0 only on the full-setup path. createPlayEntity builds
 * entities that accept the remote key lists.
 */
package com.alvabex.tv.cast.biz

import android.os.Bundle
import com.bytedance.ott.common.bean.VideoInfo2
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.tv.cast.biz.constant.CastKeyCodes
import com.alvabex.tv.cast.biz.engine.VideoEngineProvider
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.event.getCastPlayTrace
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.alvabex.tv.cast.biz.layers.error.PlayErrorLayer
import com.alvabex.tv.cast.biz.layers.event.KeyEventLayer
import com.alvabex.tv.cast.biz.layers.live.LiveMenuLayer
import com.alvabex.tv.cast.biz.layers.loading.LoadingLayer
import com.alvabex.tv.cast.biz.layers.playcontrol.PlayControlLayer
import com.alvabex.tv.cast.biz.layers.starting.StartingLayer
import com.alvabex.tv.cast.biz.layers.title.TitleLayer
import com.alvabex.tv.cast.biz.playquality.PlayQualityUtils
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.settings.CastSinkSettings
import com.ss.android.videoshop.context.VideoContext
import com.ss.android.videoshop.entity.PlayEntity
import com.ss.android.videoshop.mediaview.SimpleMediaView

object CastPlayHelper {

    /**
     * Counts repeated mirror-mode plays of one entity. The first repeat gets id 1 and the next
     * gets 2, until a full setup resets it to 0.
     */
    private var playId = 0

    /**
     * Short presses accept the whole remote key list, but long presses are enabled only for the
     * codes from getSelectCode.
     */
    fun createPlayEntity(): PlayEntity {
        val playEntity = PlayEntity()
        playEntity.setSupportKeyCodeList(CastKeyCodes.getRemoteKeys())
        playEntity.setSupportLongPressKeyCodeList(CastKeyCodes.getSelectCode())
        return playEntity
    }


    /**
     * Returns true only when the entity already bound to the view is resumed; the mirror replay
     * and the full start both return false. With a null view the comparison never matches, so the
     * full-setup path runs and each view call is skipped.
     */
    fun startPlay(
        simpleMediaView: SimpleMediaView?,
        playEntity: PlayEntity,
        videoInfo: VideoInfo2?
    ): Boolean {

        CastEventReporter.reportVideoStart(SinkVideoPlayerControllerProxy.getPlayInfo(), false)
        val comparePlayEntity = simpleMediaView?.getPlayEntity()
        // The match is captured before the mirror branch below resets the start position.
        val comparePlayId = playEntity == comparePlayEntity

        //同一个entity且非镜像模式时，直接恢复播放
        if (comparePlayEntity == playEntity && !CastPluginUtils.isMirrorMode()) {
            // The non-null assertion holds, because a match against the non-null playEntity means
            // the view returned it.
            if (simpleMediaView!!.isPaused()) {
                simpleMediaView?.play()
            }
            videoInfo?.getCastPlayTrace()?.apply {
                // This path closes the trace with -60001, and the mirror replay below uses -60002.
                PlayQualityUtils.finishTrace(this, -60001)
            }
            return true
        } else if (CastPluginUtils.isMirrorMode()) {
            // In mirror mode every start begins at position 0, whether or not it is a repeat.
            playEntity.setStartPosition(0)
        }

        //镜像模式下重复播放同一个entity时，递增id后重新播放
        if (CastPluginUtils.isMirrorMode() && comparePlayId) {
            // Each repeat of the same entity gets a distinct id, so three repeats in a row give
            // ids 1, 2 and 3.
            playId++
            playEntity.setId(playId)
            simpleMediaView?.setPlayEntity(playEntity)
            simpleMediaView?.play()
            videoInfo?.getCastPlayTrace()?.apply {
                PlayQualityUtils.finishTrace(this, -60002)
            }
            return false
        } else {
            playId = 0
        }

        // Layers are configured before the entity is bound and played, so the mode's layer set is
        // in place when playback starts.
        setupLayers(simpleMediaView)
        val playerSettings = playEntity.getPlaySettings()
        playerSettings.setKeepPosition(false)
        simpleMediaView?.setPlayEntity(playEntity)
        // The entity's bundle is reused, or a new one is created and attached, so the
        // surface_reuse flag always has a bundle to land in.
        val bundle = playEntity.getBundle() ?: Bundle().also { playEntity.setBundle(it) }
        val castUseCodecReuse = CastSinkSettings.castUseCodecReuse
        // Surface reuse and engine reuse each need both their feature flag and castUseCodecReuse.
        // With that setting off, neither is reused.
        bundle.putBoolean(
            "surface_reuse",
            CastFeatureFlags.isSurfaceReuse() && castUseCodecReuse
        )
        simpleMediaView?.setEngineReuse(CastFeatureFlags.isVideoEngineReuse() && castUseCodecReuse)
        // The argument is evaluated only when the view is non-null, which lets getContext be
        // called without a safe call.
        simpleMediaView?.setVideoEngineFactory(
            VideoEngineProvider.createEngineFactory(
                simpleMediaView.getContext()
            )
        )
        simpleMediaView?.play()
        return false
    }

    /**
     * The danmaku layer is always removed. Key-event and play-control layers exist only outside
     * mirror mode, and the title class depends on the mode. Starting, loading and error layers are
     * added only when absent. Each lookup is by type ordinal, so repeated calls do not stack
     * duplicates.
     */
    private fun setupLayers(simpleMediaView: SimpleMediaView?) {
        //移除弹幕的layer
        val danmakuLayer = simpleMediaView?.getLayerHostMediaLayout()
            ?.getLayer(CastVideoLayerType.LAYER_TYPE_DANMAKU.ordinal)
        if (danmakuLayer != null) {
            simpleMediaView?.removeLayer(CastVideoLayerType.LAYER_TYPE_DANMAKU.ordinal)
        }
        CastPluginUtils.isMirrorMode()

        //按键监听的Layer
        if (CastPluginUtils.isMirrorMode()) {
            val keyEventLayer = simpleMediaView?.getLayerHostMediaLayout()
                ?.getLayer(CastVideoLayerType.LAYER_TYPE_EVENT.ordinal)
            if (keyEventLayer != null) {
                simpleMediaView?.removeLayer(CastVideoLayerType.LAYER_TYPE_EVENT.ordinal)
            }
        } else {
            val keyEventLayer = simpleMediaView?.getLayerHostMediaLayout()
                ?.getLayer(CastVideoLayerType.LAYER_TYPE_EVENT.ordinal)
            if (keyEventLayer == null) {
                simpleMediaView?.addLayers(KeyEventLayer())
            }
        }



        //起播layer
        val startingLayer = simpleMediaView?.getLayerHostMediaLayout()
            ?.getLayer(CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING.ordinal)
        if (startingLayer == null) {
            simpleMediaView?.addLayers(StartingLayer())
        }

        //播放控制layer
        if (CastPluginUtils.isMirrorMode()) {
            val pauseLayer = simpleMediaView?.getLayerHostMediaLayout()
                ?.getLayer(CastVideoLayerType.LAYER_TYPE_PLAY_CONTROL.ordinal)
            if (pauseLayer != null) {
                simpleMediaView?.removeLayer(CastVideoLayerType.LAYER_TYPE_PLAY_CONTROL.ordinal)
            }
        } else {
            val pauseLayer = simpleMediaView?.getLayerHostMediaLayout()
                ?.getLayer(CastVideoLayerType.LAYER_TYPE_PLAY_CONTROL.ordinal)
            if (pauseLayer == null) {
                simpleMediaView?.addLayers(PlayControlLayer())
            }
        }



        //标题栏layer
        val titleLayer = simpleMediaView?.getLayerHostMediaLayout()
            ?.getLayer(CastVideoLayerType.LAYER_VIDEO_TITLE.ordinal)
        // Both title layers are always removed first, so the class that fits the current mode is
        // the one added back.
        if (titleLayer != null) {
            simpleMediaView?.removeLayer(CastVideoLayerType.LAYER_VIDEO_TITLE.ordinal)
        }
        if (simpleMediaView?.getLayerHostMediaLayout()?.getLayer(CastVideoLayerType.LAYER_TYPE_TITLE.ordinal) != null) {
            simpleMediaView?.removeLayer(CastVideoLayerType.LAYER_TYPE_TITLE.ordinal)
        }
        // Mirror mode uses TitleLayer under LAYER_TYPE_TITLE; otherwise the title2 TitleLayer goes
        // under LAYER_VIDEO_TITLE.
        if (CastPluginUtils.isMirrorMode()) {
            val titleLayer = simpleMediaView?.getLayerHostMediaLayout()
                ?.getLayer(CastVideoLayerType.LAYER_TYPE_TITLE.ordinal)
            if (titleLayer == null) {
                simpleMediaView?.addLayers(TitleLayer())
            }
        } else {
            val titleLayer = simpleMediaView?.getLayerHostMediaLayout()
                ?.getLayer(CastVideoLayerType.LAYER_VIDEO_TITLE.ordinal)
            if (titleLayer == null) {
                simpleMediaView?.addLayers(com.alvabex.tv.cast.biz.layers.title2.TitleLayer())
            }
        }


        //直播菜单layer
        if (CastPluginUtils.isMirrorMode()) {
            val liveMenuLayer = simpleMediaView?.getLayerHostMediaLayout()
                ?.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)
            if (liveMenuLayer != null) {
                simpleMediaView?.removeLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)
            }
            // The live menu is rebuilt on every mirror start, so its label always comes from the
            // current play info's targetCameraPos.
            simpleMediaView?.addLayers(LiveMenuLayer(false))
            val liveMenu =
                simpleMediaView?.getLayerHostMediaLayout()
                    ?.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)
            // Lookup by ordinal returns a general layer, so the type check is needed before
            // setLabel can be called.
            if (liveMenu != null && liveMenu is LiveMenuLayer) {
                val playInfo = SinkVideoPlayerControllerProxy.getPlayInfo()
                val targetCameraPos = playInfo?.liveInfo?.targetCameraPos
                liveMenu.setLabel(targetCameraPos)
                // The assertion relies on the view being non-null, which finding liveMenu implies.
                // Focus mode is switched off for the view's VideoContext.
                VideoContext.getVideoContext(simpleMediaView!!.getContext())
                    .setFocusModeState(false)
            }
        } else {
            val liveMenuLayer = simpleMediaView?.getLayerHostMediaLayout()
                ?.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)
            if (liveMenuLayer != null) {
                simpleMediaView?.removeLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)
            }
        }


        //视频缓冲layer
        val loadingLayer = simpleMediaView?.getLayerHostMediaLayout()
            ?.getLayer(CastVideoLayerType.LAYER_TYPE_LOADING.ordinal)
        if (loadingLayer == null) {
            simpleMediaView?.addLayers(LoadingLayer())
        }

        //播放错误的layer
        val playErrorLayer = simpleMediaView?.getLayerHostMediaLayout()
            ?.getLayer(CastVideoLayerType.LAYER_TYPE_PLAY_ERROR.ordinal)
        if (playErrorLayer == null) {
            simpleMediaView?.addLayers(PlayErrorLayer())
        }

        //是否展示播放器内核信息
        val playingInfoLayer = simpleMediaView?.getLayerHostMediaLayout()
            ?.getLayer(CastVideoLayerType.LAYER_TYPE_ENGINE_INFO.ordinal)
        // The engine info layer is added only on test channels, and only once.
        if (playingInfoLayer == null && DebugUtils.isTestChannel()) {
            simpleMediaView?.addLayers(com.alvabex.tv.cast.biz.layers.engineinfo.EngineInfoLayer())
        }
    }
}
