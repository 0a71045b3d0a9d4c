/*
 * Hosts the cast-receiving playback scene: it builds a SimpleMediaView, either in code or from a
 * layout, attaches itself to SinkVideoPlayerControllerProxy, and implements CastPlayer so the sink
 * side can seek, pause, resume, change speed and query state through that view. A play listener
 * handles the first rendered frame: it reports timing and quality traces and cancels the
 * first-frame timeout. For m3u8 streams, that timeout is armed by resetFirstFrame and can replay
 * the entity on the system engine. A lifecycle handler applies a string saved by setUrl on the
 * next resume and leaves playback alone while the live menu layer shows. stop() cancels the
 * timeout, finishes the activity, releases the view and then calls exitCast and the proxy's stop2.
 */
package com.alvabex.tv.cast.biz

import android.arch.lifecycle.LifecycleOwner
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import com.bytedance.ott.bytecast.sink.SinkFacade
import com.bytedance.ott.common.bean.CastPlayResultInfo
import com.bytedance.ott.common.bean.PlayState
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.alvabex.hostcommon.proxy.common.activity.AbsActivity
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.engine.VideoEngineProvider
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.event.getCastPlayTrace
import com.alvabex.tv.cast.biz.event.setCastPlayTrace
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.alvabex.tv.cast.biz.live.CastLiveView
import com.alvabex.tv.cast.biz.live.LiveStateListener
import com.alvabex.tv.cast.biz.live.playback.LivePlayerSupport
import com.alvabex.tv.cast.biz.player.CastPlayer
import com.alvabex.tv.cast.biz.playquality.PlayQualityUtils
import com.alvabex.tv.cast.biz.utils.ClickThrottle
import com.alvabex.tv.cast.biz.utils.getCastExtra
import com.alvabex.tv.cast.biz.utils.isContentTypeOne
import com.alvabex.tv.cast.biz.utils.isContentTypeTwo
import com.alvabex.tv.cast.biz.utils.runSafelyCatching
import com.alvabex.tv.cast.biz.view.CastRelativeLayout
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostAbilityProxy
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.initializer.utils.ResolutionToastHelper
import com.alvabex.tv.cast.settings.CastSinkSettings
import com.alvabex.tv.plugin.scene.TvBaseScene
import com.alvabex.tv.plugin.video.video.AutoReleaseResumeLifeCycleVideoHandler
import com.ss.android.videoshop.api.IKeyEventCallback
import com.ss.android.videoshop.api.IVideoPlayListener
import com.ss.android.videoshop.api.VideoStateInquirer
import com.ss.android.videoshop.command.BaseLayerCommand
import com.ss.android.videoshop.context.FullScreenWindowCallbackWrapper
import com.ss.android.videoshop.context.VideoContext
import com.ss.android.videoshop.entity.PlayEntity
import com.ss.android.videoshop.event.CommonLayerEvent
import com.ss.android.videoshop.mediaview.SimpleMediaView
import com.ss.ttm.player.PlaybackParams
import com.ss.ttvideoengine.utils.Error
import org.json.JSONException
import org.json.JSONObject

/**
 * 投屏播放场景，继承TvBaseScene，主要负责页面创建、视频控制以及播放流程管理
 */
class CastSceneFragment : TvBaseScene(), CastPlayer {

    /**
     * Null before onCreateView and after onDestroyView; every access goes through a safe call, so
     * CastPlayer calls made in those windows do nothing.
     */
    private var playerView: SimpleMediaView? = null
    /**
     * Captured in stop() before the view is released and read by exitCast as end_position; it
     * stays null if the view was already gone.
     */
    private var lastPosition: Int? = null
    /**
     * Set once per play by onRenderStart and cleared by resetFirstFrame; it also serves as the
     * isPlaying() answer and stops the timeout runnable from acting.
     */
    private var firstFrameRendered = false
    /**
     * Together with pendingPlayUrl this forms a one-shot request that
     * LifeCycleHandler.onLifeCycleOnResume consumes and clears.
     */
    private var resumePending: Boolean? = null
    private var pendingPlayUrl: String? = null
    /**
     * Created lazily on the main looper by scheduleFirstFrameTimeout and only ever carries the
     * first-frame timeout, so each removeCallbacksAndMessages(null) here cancels that check.
     */
    private var handler: Handler? = null

    private val liveMessageManager by lazy {
        val danmakuEnable = CastSinkSettings.getPluginSettings("cast_danmaku_enable") as Int?
        if (danmakuEnable == 1 && PlayerSettingsProxy.isLowerDevice()) {
            val danmakuEnableForLowerDevice = CastSinkSettings.getPluginSettings("cast_danmaku_enable_lower_device") as Int?
            if (danmakuEnableForLowerDevice == 1) {
            }
        }
        null
    }

    /**
     * Registered on the view in registerListeners and removed in stop(), so it never outlives the
     * scene's own player.
     */
    private val playListener: IVideoPlayListener = object : IVideoPlayListener.Stub() {
        override fun onRenderStart(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?) {
            playEntity?.let {
                // A start requested as paused is honoured here: the flag is cleared and the player
                // paused as soon as rendering begins, so later render starts are not paused again.
                if (it.bundle?.getBoolean("isPaused") == true) {
                    it.bundle.putBoolean("isPaused", false)
                    playerView?.pause()
                }
            }
            // Runs once per first-frame cycle; resetFirstFrame re-arms it for the next source.
            if (!firstFrameRendered) {
                firstFrameRendered = true
                // The first frame arrived, so the pending timeout must not downgrade the player.
                handler?.removeCallbacksAndMessages(null)
                val extraParam = JSONObject()
                videoStateInquirer?.let {
                    try {
                        extraParam.put("hit_cache_size", it.hitCacheSize)
                        extraParam.put("video_duration", it.duration)
                        // Each value is the gap between consecutive SDK stage timestamps. E.g.
                        // time_play 1000, time_engine_play 1040, time_onprepared 1300,
                        // time_render_start 1500 and an elapsedRealtime of 1520 give 40, 260, 200
                        // and 20. A missing key counts as 0.
                        if (it.playConsumeMap != null && it.playConsumeMap.isNotEmpty()) {
                            val sdkPlayTime = (it.playConsumeMap.get("time_play") as Long?) ?: 0L
                            val sdkEnginePlayTime = (it.playConsumeMap.get("time_engine_play") as Long?) ?: 0L
                            val sdkOnPrepareCallbackTime = (it.playConsumeMap.get("time_onprepared") as Long?) ?: 0L
                            val sdkRenderStartTime = (it.playConsumeMap.get("time_render_start") as Long?) ?: 0L
                            val currentTime = SystemClock.elapsedRealtime()
                            extraParam.put("time_engine_play", sdkEnginePlayTime - sdkPlayTime)
                            extraParam.put("time_on_prepared", sdkOnPrepareCallbackTime - sdkEnginePlayTime)
                            extraParam.put("time_render_start_inner", sdkRenderStartTime - sdkOnPrepareCallbackTime)
                            extraParam.put("time_render_start_outter", currentTime - sdkRenderStartTime)
                        }
                    } catch (e: JSONException) {
                        // ignore
                    }
                }

                CastEventReporter.reportFirstFrame(SinkVideoPlayerControllerProxy.playInfo, false, extraParam)
                val playInfo = SinkVideoPlayerControllerProxy.playInfo
                val castPlayTrace = playInfo?.getCastPlayTrace()
                // The trace is copied with the flag set to false, then reported and stored back on
                // playInfo, so later readers see the copy.
                if (castPlayTrace != null) {
                    val newWatchQualityTrace = PlayQualityUtils.copyWithFlag(castPlayTrace, false)
                    PlayQualityUtils.report(newWatchQualityTrace)
                    playInfo?.setCastPlayTrace(newWatchQualityTrace)
                }
                val desPos = playInfo?.liveInfo?.consumeTargetCameraPos()
                // Only a non-empty camera position produces the centred tip toast; without an
                // activity nothing is shown.
                if (playInfo != null && !desPos.isNullOrEmpty()) {
                    val activity = activity
                    activity?.let { ToastUtils.showCenterToast(it, it.getString(R.string.change_camera_pos_tip, desPos)) }
                }
            }
            // The base stub is called after the scene's own first-frame work.
            super.onRenderStart(videoStateInquirer, playEntity)
        }

        override fun onError(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?, error: Error?) {
            super.onError(videoStateInquirer, playEntity, error)
            // Cancels the pending first-frame timeout so no downgrade runs after an error.
            handler?.removeCallbacksAndMessages(null)
            // 所有错误统一上报 -100
            val playResultInfo = CastPlayResultInfo()
            playResultInfo.code = -100
            SinkFacade.setDeviceInfo(playResultInfo)
        }
    }

    /**
     * With enableCastStartOpt the root and player are built in code instead of inflating
     * cast_scene_layout; both paths leave playerView set before the key callback and listeners are
     * attached below.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view: View
        if (CastSinkSettings.enableCastStartOpt) {
            val rootLayout = CastRelativeLayout(context = container.context)
            rootLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rootLayout.background = container.context.resources.getDrawable(R.drawable.home_background_plugin)

            playerView = SimpleMediaView(container.context)
            playerView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Focusable in both modes so the view can take focus on a TV and receive the key
            // presses handled by the callback below.
            playerView?.isFocusable = true
            playerView?.isFocusableInTouchMode = true
            rootLayout.addView(playerView)
            view = rootLayout
        } else {
            view = inflater.inflate(R.layout.cast_scene_layout, container, false)
            playerView = view.findViewById(R.id.video_player)
        }
        playerView?.setKeyEventCallback(object : IKeyEventCallback {
            override fun dispatchCenterDoubleClick() {}
            override fun onKeyCodeLongPress(keyCode: Int) {
            }

            override fun onKeyCodeClick(keyCode: Int) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    // While a progress or live menu layer is showing, a back press does nothing
                    // here.
                    if (!isControlsHidden) {
                        return
                    }
                    // When isIntervalElapsed(2000) reports true, a toast asks for another press;
                    // otherwise the quit reason is recorded and the scene stops.
                    if (ClickThrottle.isIntervalElapsed(2000)) {
                        ToastUtils.showCenterToast(activity, "再按一次退出投屏")
                    } else {
                        SinkVideoPlayerControllerProxy.quitReason = "tv_quit"
                        stop()
                    }
                }
            }
        })
        // Must come after playerView is assigned, because registerListeners and the proxy work
        // through the view.
        SinkVideoPlayerControllerProxy.attachScene(this)
        registerListeners()
        wrapFullScreenCallback()
        return view
    }

    /**
     * Clears the flag and re-arms the timeout; called for a new source so its first frame is timed
     * afresh.
     */
    fun resetFirstFrame() {
        firstFrameRendered = false
        scheduleFirstFrameTimeout()
    }

    /**
     * A null url is ignored; a non-null one is only stored, and the switch happens on the next
     * lifecycle resume.
     */
    override fun setUrl(url: String?) {
        url?.let {
            resumePending = true
            pendingPlayUrl = it
        }
    }

    private fun registerListeners() {
        // LifeCycleHandler is bound to this scene's lifecycle, so the video context routes resume,
        // pause, start and stop events through it.
        val videoContext = VideoContext.getVideoContext(activity)
        videoContext?.registerLifeCycleVideoHandler(lifecycle, LifeCycleHandler(videoContext))
        playerView?.registerVideoPlayListener(playListener)
    }

    override fun onPause() {
        super.onPause()
        // Marks that playback must seek when it comes back, and pauses the proxy's play timer
        // until onResume restarts it.
        SinkVideoPlayerControllerProxy.setNeedSeek(true)
        SinkVideoPlayerControllerProxy.pausePlayTimer()
    }

    override fun onResume() {
        super.onResume()
        SinkVideoPlayerControllerProxy.resumePlayTimer()
    }

    /*
    * 拦截window.callback
    * */
    private fun wrapFullScreenCallback() {
        // Returns without wrapping when there is no activity or window callback, or when the
        // callback is already a wrapper, so wrappers never nest.
        val owner = activity ?: return
        if (owner.window?.callback == null) {
            return
        }
        if (owner.window?.callback is FullScreenWindowCallbackWrapper) {
            return
        }
        val windowCallback: Window.Callback = owner.window?.callback ?: return
        val videoContext = VideoContext.getVideoContext(owner)
        owner.window?.callback = FullScreenWindowCallbackWrapper(windowCallback, videoContext)
    }

    override fun getMediaView(): SimpleMediaView? {
        return playerView
    }

    /**
     * The timeout is cancelled and the position read before release(); exitCast then uses
     * lastPosition, and stop2 runs last.
     */
    override fun stop() {
        handler?.removeCallbacksAndMessages(null)
        lastPosition = playerView?.currentPosition
        activity?.finish()
        playerView?.unregisterVideoPlayListener(playListener)
        playerView?.release()
        exitCast()
        SinkVideoPlayerControllerProxy.stop2()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        playerView?.setKeyEventCallback(null)
        playerView = null
        handler?.removeCallbacksAndMessages(null)
        // Puts the activity back as its own window callback, replacing the wrapper set in
        // wrapFullScreenCallback.
        activity?.window?.callback = activity
    }

    /**
     * Only the video listener is registered; liveListener is not used by this player.
     */
    override fun addPlayListener(videoListener: IVideoPlayListener, liveListener: LiveStateListener) {
        playerView?.registerVideoPlayListener(videoListener)
    }

    override fun removePlayListener(videoListener: IVideoPlayListener, liveListener: LiveStateListener) {
        playerView?.unregisterVideoPlayListener(videoListener)
    }

    override fun seekTo(position: Long) {
        // Layers are always told about the seek, but the player itself seeks only outside mirror
        // mode.
        playerView?.notifyEvent(CommonLayerEvent(10007, position))
        if (!CastPluginUtils.isMirrorMode()) {
            playerView?.seekTo(position)
        }
    }

    /**
     * The argument is applied as playback speed. The switch is reported even when the speed is
     * unchanged, and an exactly equal speed returns early. A view without params starts from a
     * fresh PlaybackParams.
     */
    override fun setVolume(volume: Float) {
        CastEventReporter.reportSpeedSwitch(SinkVideoPlayerControllerProxy.playInfo)
        val playbackParams = playerView?.playBackParams ?: PlaybackParams()
        if (playbackParams.speed == volume) {
            return
        }
        playbackParams.speed = volume
        playerView?.setPlayBackParams(playbackParams)
    }

    /**
     * Checks run in priority order: keepQuality, completion, the mirror case, then released,
     * paused and playing or started. A released player reports PAUSED in a mirror scene but STOP
     * otherwise. A null view falls through to STOP.
     */
    override fun queryPlayState(keepQuality: Boolean, isMirrorScene: Boolean): PlayState {
        if (keepQuality) {
            return PlayState.LOADING
        }
        if (playerView?.isPlayCompleted() == true) {
            return PlayState.COMPLETE
        }
        if (isMirrorScene) {
            if (playerView?.isReleased() == true) {
                return PlayState.PAUSED
            }
        }
        when {
            playerView?.isReleased() == true -> {
                return PlayState.STOP
            }
            playerView?.isPaused() == true -> {
                return PlayState.PAUSED
            }
            playerView?.isPlaying() == true || playerView?.isStarted() == true -> {
                return PlayState.PLAYING
            }
            else -> {
                return PlayState.STOP
            }
        }
    }

    override fun canReadProgress(loading: Boolean): Boolean {
        // Returns true while loading or when the player is completed, paused or playing. A
        // player that is only started, or in any other state, gives false.
        if (loading) {
            return true
        }
        when {
            playerView?.isPlayCompleted() == true -> {
                // 播完了
                return true
            }
            playerView?.isPaused == true -> {
                // 暂停
                return true
            }
            playerView?.isPlaying == true -> {
                // 播放中
                return true
            }
            playerView?.isStarted == true -> {
                return false
            }
            else -> {
                return false
            }
        }
    }

    override fun getLiveView(): CastLiveView? {
        return null
    }

    override fun getDuration(): Long {
        // 0 when there is no view or no duration.
        return playerView?.duration?.toLong() ?: 0L
    }

    override fun setDanmakuSetting(danmakuSetting: DanmakuSetting) {
    }

    override fun getSourceInfo(videoInfo: VideoInfo2?): ResolutionInfo? {
        // Returns the first entry whose resolution equals targetResolution, or null when
        // videoInfo, its list or a match is missing.
        videoInfo?.let {
            val infoList = videoInfo.resolutionInfoList
            infoList?.forEach { resolutionInfo ->
                if (videoInfo.targetResolution == resolutionInfo.resolution) {
                    return resolutionInfo
                }
            }
        }
        return null
    }

    override fun pause() {
        // Pause and resume go as layer commands through the layer host rather than direct player
        // calls; with no layer host they do nothing.
        playerView?.layerHostMediaLayout?.execCommand(BaseLayerCommand(208))
    }

    override fun resume() {
        playerView?.layerHostMediaLayout?.execCommand(BaseLayerCommand(207))
    }

    override fun getCurrentPosition(): Long {
        return playerView?.currentPosition?.toLong() ?: 0L
    }

    override fun isPlaying(): Boolean {
        // Reports whether the first frame has rendered, not the player's live state; it stays true
        // after pausing until resetFirstFrame.
        return firstFrameRendered
    }

    private val isControlsHidden: Boolean
        get() {
            // True when neither the progress layer nor the live menu layer is showing, with an
            // absent layer counted as hidden; a null view also counts as hidden.
            val progressLayer = playerView?.getLayer(CastVideoLayerType.LAYER_TYPE_PROGRESS.ordinal)
            if (progressLayer == null || !progressLayer.isShowing) {
                if (playerView == null) {
                    return true
                }
                val liveLayer = playerView?.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)
                if (liveLayer == null || !liveLayer.isShowing) {
                    return true
                }
            }
            return false
        }

    /**
     * Both flags are read once, when the scene is constructed.
     */
    private val fallbackToSystemPlayer = CastFeatureFlags.isCastLiveFirstFrameToSystemMedia()
    private val firstFrameTimeoutMs = CastFeatureFlags.getCastLiveFirstFrameCheckTime()

    private val mFirstFrameTimeoutRunnable by lazy {
        Runnable {
            if (firstFrameRendered) return@Runnable
            // The existing comment marks player_type 2 as the system player; it only changes the
            // reported reason and stops a second downgrade.
            var isEngineBySys = playerView?.playEntity?.bundle?.getInt("player_type") == 2 // 已经是系统播放器时不再降级
            CastEventReporter.reportLiveDowngrade(SinkVideoPlayerControllerProxy.playInfo, true, true, if (isEngineBySys) "SYSTEM_FIRST_FRAME_TIME_OUT" else "CAST_FIRST_FRAME_TIME_OUT")

            // The timeout is always reported, but the downgrade happens only when the flag allows
            // it.
            if (!fallbackToSystemPlayer) {
                return@Runnable
            }

            if (DebugUtils.isTestChannel()) {
                ToastUtils.showCenterToast(applicationContext, if (isEngineBySys) "系统播放器超时" else "降级到系统播放器", Toast.LENGTH_LONG)
            }

            // Without a play entity there is nothing to replay.
            var playEntity = playerView?.playEntity ?: return@Runnable

            if (isEngineBySys) {
                return@Runnable
            } else {
                // The current engine is released, the entity is marked as system player, position
                // keeping is turned off, and it is replayed through the provider's engine factory.
                // The timeout is re-armed so the system player gets its own check, which then only
                // reports.
                playerView?.release()
                if (playEntity.bundle == null) {
                    playEntity.bundle = Bundle()
                }
                playEntity.bundle.putInt("player_type", 2)
                val playSettings = playEntity.getPlaySettings()
                playSettings.setKeepPosition(false)
                playerView?.playEntity = playEntity
                playerView?.setVideoEngineFactory(VideoEngineProvider.createEngineFactory(playerView?.context))

                playerView?.play()
                scheduleFirstFrameTimeout()
            }

        }
    }


    /**
     * Cancels any pending check first; a new one is armed only for m3u8 streams whose first frame
     * has not rendered.
     */
    private fun scheduleFirstFrameTimeout() {
        handler?.removeCallbacksAndMessages(null)

        // 仅在满足条件且首帧尚未渲染时启动首帧超时检测
        if (!LivePlayerSupport.isM3u8Stream(SinkVideoPlayerControllerProxy.playInfo) || firstFrameRendered) return

        if (handler == null) handler = Handler(Looper.getMainLooper())
        handler?.removeCallbacksAndMessages(null)
        handler?.postDelayed(mFirstFrameTimeoutRunnable, firstFrameTimeoutMs)
    }

    private fun exitCast() {
        // For content types one and two the host is notified of the end. When
        // isFinishHomeActivityInCast is on and this activity is its task root, the no-splash
        // launch intent is started instead and the host is not notified.
        if (isContentTypeOne() || isContentTypeTwo()) {
            val finishHomeActivityInCast = CastFeatureFlags.isFinishHomeActivityInCast()
            runSafelyCatching({
                if (finishHomeActivityInCast) {
                    if (activity?.isTaskRoot == true) {
                        val intent = AbsActivity.getLaunchIntentForNoSplash(activity)
                        intent?.let {
                            activity?.startActivity(it)
                        }
                        return@runSafelyCatching
                    }
                }
                // Type one ends with a bare notification; type two also sends the cast extra with
                // end_position.
                if (isContentTypeOne()) {
                    CastHostAbilityProxy.notifyCastEnd(1)
                } else if (isContentTypeTwo()) {
                    var extraBundle = getCastExtra()
                    extraBundle?.put("end_position", lastPosition)
                    CastHostAbilityProxy.notifyCastEnd(2, extraBundle)
                }
            }, {
                // Second block passed to runSafelyCatching: relaunches through the no-splash
                // intent when this activity is the task root.
                if (activity?.isTaskRoot() == true) {
                    val intent: Intent? = AbsActivity.getLaunchIntentForNoSplash(
                        activity
                    )
                    if (intent != null) {
                        activity?.startActivity(intent)
                    }
                }
            })
        } else if (activity?.isTaskRoot == true) {
            var intent = AbsActivity.getLaunchIntentForNoSplash(activity)
            if (intent != null) {
                activity?.startActivity(intent)
            }
        }
    }

    /**
     * Each override returns early while the live menu layer is showing, so opening the menu does
     * not trigger the default start, resume or pause handling.
     */
    private inner class LifeCycleHandler(context: VideoContext) : AutoReleaseResumeLifeCycleVideoHandler(context) {
        override fun onLifeCycleOnResume(owner: LifecycleOwner, videoContext: VideoContext) {
            playerView?.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)?.let {
                if (it.isShowing) {
                    return
                }
            }
            // A pending string takes the place of the default resume. Both fields are cleared
            // first, so it is applied at most once and dropped when cast is unavailable.
            if (resumePending == true && pendingPlayUrl != null) {
                resumePending = false
                pendingPlayUrl?.let {
                    pendingPlayUrl = null
                    if (CastPluginUtils.isCastAvailable()) {
                        // After 500 ms the string becomes playInfo's targetResolution, the change
                        // is marked for the toast helper, and the sink is released before
                        // setSource restarts with it.
                        playerView?.postDelayed({
                            SinkVideoPlayerControllerProxy.playInfo?.targetResolution = it
                            ResolutionToastHelper.markResolutionChanged()
                            SinkFacade.release()
                            SinkVideoPlayerControllerProxy.setSource(it)
                        }, 500L)
                    }
                }
            } else {
                super.onLifeCycleOnResume(owner, videoContext)
            }
        }


        override fun onLifeCycleOnPause(owner: LifecycleOwner, videoContext: VideoContext) {
            playerView?.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)?.let {
                if (it.isShowing) {
                    return
                }
            }
            super.onLifeCycleOnPause(owner, videoContext)
        }

        override fun onLifeCycleOnStart(owner: LifecycleOwner?, videoContext: VideoContext?) {
            playerView?.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)?.let {
                if (it.isShowing) {
                    return
                }
            }
            super.onLifeCycleOnStart(owner, videoContext)
        }

        override fun onLifeCycleOnStop(owner: LifecycleOwner?, videoContext: VideoContext?) {
            val liveLayer = playerView?.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)
            // Only the default stop handling is skipped while the menu shows; a player that is not
            // yet released is still released.
            if (liveLayer == null || !liveLayer.isShowing) {
                super.onLifeCycleOnStop(owner, videoContext)
            }
            if (playerView?.isReleased != true) {
                playerView?.release()
            }
        }
    }

    companion object {}
}
