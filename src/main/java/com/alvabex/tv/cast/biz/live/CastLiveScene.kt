/*
 * Runs the live-stream cast screen and acts as its CastPlayer. onCreateView builds the view tree
 * either in code or from XML, depending on a settings flag. It then wires back-key handling,
 * registers the scene with SinkVideoPlayerControllerProxy and wraps the activity window callback
 * so key-up events reach the live view. setUrl only stores a new address; the next onResume uses
 * it to switch quality by releasing the sink and setting the new source. Pause and resume pass
 * through to the view and the play timer, and onDestroyView undoes the window wrapping. Position,
 * duration and progress are exposed only when the play info marks seeking as enabled.
 */
package com.alvabex.tv.cast.biz.live

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import com.bytedance.ott.bytecast.sink.SinkFacade
import com.bytedance.ott.common.bean.PlayState
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.alvabex.hostcommon.proxy.common.activity.AbsActivity
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.alvabex.tv.cast.biz.player.CastPlayer
import com.alvabex.tv.cast.biz.utils.ClickThrottle
import com.alvabex.tv.cast.biz.utils.isContentTypeOne
import com.alvabex.tv.cast.biz.utils.runSafelyCatching
import com.alvabex.tv.cast.biz.view.CastRelativeLayout
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostAbilityProxy
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.initializer.utils.ResolutionToastHelper
import com.alvabex.tv.cast.settings.CastSinkSettings
import com.alvabex.tv.plugin.scene.TvBaseScene
import com.ss.android.videoshop.api.IKeyEventCallback
import com.ss.android.videoshop.api.IVideoPlayListener
import com.ss.android.videoshop.mediaview.SimpleMediaView

/**
 * 投屏直播场景
 */
class CastLiveScene : TvBaseScene(), CastPlayer {

    /**
     * Set in onCreateView and cleared in onDestroyView; each caller null-checks it, so calls made
     * after teardown do nothing.
     */
    private var liveView: CastLiveView? = null

    /**
     * Three states: onResume acts only when this is true and pendingUrl is set, and resets it to
     * false before switching.
     */
    private var pendingResume: Boolean? = null

    // 待播放的新地址（清晰度切换时暂存，等 resume 时使用）
    private var pendingUrl: String? = null

    /**
     * The wrapper installed by wrapWindowCallback and the callback it replaced, kept so
     * onDestroyView can put the original back.
     */
    private var wrappedCallback: LiveWindowCallback? = null
    private var originalCallback: Window.Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        // 使用 CAST_START_OPT 开关控制两套渲染方式
        val root: View
        // Both branches must leave liveView set, because key handling, window wrapping and all
        // playback calls go through it.
        if (CastSinkSettings.enableCastStartOpt) {
            // 新方式：代码动态创建
            val layout = CastRelativeLayout(container.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
                background = container.context.resources.getDrawable(R.drawable.home_background_plugin)
            }
            liveView = CastLiveView(container.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Both focus flags let the view take focus, and so receive key events, in touch
                // and non-touch modes.
                isFocusable = true
                isFocusableInTouchMode = true
            }
            layout.addView(liveView)
            root = layout
        } else {
            // 原方式：XML inflate
            root = inflater.inflate(R.layout.cast_live_scene_layout, container, false)
            liveView = root.findViewById(R.id.live_player)
        }

        liveView?.setKeyEventCallback(object : IKeyEventCallback {
            override fun onKeyCodeClick(keyCode: Int) {
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                    // While the live menu layer is showing, back is left to the menu and does not
                    // count toward exiting.
                    if (!isLiveMenuHidden()) return
                    // A press made after the 2000 ms interval has elapsed only shows the hint
                    // toast; a second press inside the interval ends the cast.
                    if (ClickThrottle.isIntervalElapsed(2000L)) {
                        ToastUtils.showCenterToast(activity, "再按一次退出投屏")
                    } else {
                        // Recorded before stop() so the controller can report why playback ended.
                        SinkVideoPlayerControllerProxy.quitReason = "tv_quit"
                        stop()
                    }
                }
            }

            override fun onKeyCodeLongPress(keyCode: Int) {
                // 直播页长按不处理
            }

            override fun dispatchCenterDoubleClick() {
                // 直播页双击不处理
            }
        })

        SinkVideoPlayerControllerProxy.attachScene(this)
        // Runs after liveView is assigned, because the wrapper needs the view; without an activity
        // or a window callback, nothing is wrapped.
        wrapWindowCallback()
        CastLogger.info("CastLiveScene", "open use live player")
        return root
    }

    private fun wrapWindowCallback() {
        val window = activity?.window ?: return
        val current = window.callback ?: return
        // Skips wrapping when the window already holds a LiveWindowCallback, so a recreated view
        // does not stack wrappers.
        if (current is LiveWindowCallback) return
        val view = liveView ?: return
        val wrapper = LiveWindowCallback(view, current)
        window.callback = wrapper
        wrappedCallback = wrapper
        originalCallback = current
    }

    // 暂存新地址，在 onResume 中处理
    override fun setUrl(url: String?) {
        // A null url is ignored; several calls before the next resume keep only the latest url.
        url ?: return
        pendingResume = true
        pendingUrl = url
    }

    override fun onResume() {
        super.onResume()
        // 收到了新地址时，用新地址重新播放
        if (pendingResume == true && pendingUrl != null) {
            pendingResume = false
            val newUrl = pendingUrl
            if (newUrl != null) {
                pendingUrl = null

                // If casting is unavailable, the stored url is dropped and the normal resume path
                // below runs instead.
                if (CastPluginUtils.isCastAvailable()) {
                    val currentQuality = SinkVideoPlayerControllerProxy.getPlayInfo()
                        ?.liveInfo?.qualityInfo
                    currentQuality?.targetQualityKey = newUrl
                    SinkVideoPlayerControllerProxy.getPlayInfo()?.targetResolution = newUrl
                    // The old sink is released before the new source is set, and the early return
                    // stops the normal resume from restarting the old stream.
                    SinkFacade.release()
                    ResolutionToastHelper.markResolutionChanged()
                    SinkVideoPlayerControllerProxy.setSource(newUrl)
                    return
                }
            }
        }

        // 普通 resume
        if (liveView?.isPaused() == true && liveView?.isLiveMenuShowing() != true) {
            if (liveView?.mLivePlayEntity != null) {
                liveView?.resumeLive(true)
            }
        }
        SinkVideoPlayerControllerProxy.resumePlayTimer()
    }

    override fun onPause() {
        super.onPause()
        // The seek flag is set before pausing so the controller knows a seek is needed once
        // playback comes back.
        SinkVideoPlayerControllerProxy.setNeedSeek(true)
        liveView?.pauseLive()
        SinkVideoPlayerControllerProxy.pausePlayTimer()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        liveView?.stopLive()
        liveView?.setKeyEventCallback(null)
        val window = activity?.window
        // Restores the original only while the wrapper is still the window's current callback, so
        // a callback installed later is not overwritten.
        if (window != null && wrappedCallback != null && window.callback === wrappedCallback) {
            window.callback = originalCallback
        }
        wrappedCallback = null
        originalCallback = null
        liveView = null
    }

    override fun getLiveView(): CastLiveView? = liveView

    /**
     * Order: finish the activity, stop the stream, possibly relaunch home via finishToHome, then
     * stop the controller.
     */
    override fun stop() {
        activity?.finish()
        liveView?.stopLive()
        finishToHome()
        SinkVideoPlayerControllerProxy.stop2()
    }

    /**
     * Only liveListener reaches the view; the IVideoPlayListener argument is not used by the live
     * player.
     */
    override fun addPlayListener(listener: IVideoPlayListener, liveListener: LiveStateListener) {
        liveView?.setPlayerListener(liveListener)
    }

    override fun removePlayListener(listener: IVideoPlayListener, liveListener: LiveStateListener) {
        liveView?.clearPlayerListener(liveListener)
    }

    override fun seekTo(timeMs: Long) {
        val view = liveView ?: return
        val enableSeek = SinkVideoPlayerControllerProxy.getPlayInfo()?.liveInfo?.isSeekEnabled
        if (enableSeek == true) {
            view.seekLive(timeMs)
            if (DebugUtils.isDebugMode()) {
                ToastUtils.showCenterToast(view.context, "流时移 seekTo $timeMs", Toast.LENGTH_LONG)
            }
        } else if (DebugUtils.isDebugMode()) {
            ToastUtils.showCenterToast(
                view.context,
                "发送端 enable_seek = false,不支持流时移",
                Toast.LENGTH_LONG
            )
        }
        // Seeking to 0 shows the back-to-real-time toast even when seeking is disabled.
        if (timeMs == 0L) {
            ToastUtils.showCenterToast(view.context, R.string.go_to_live_real_time)
        }
    }

    override fun setVolume(volume: Float) {
        // 直播不支持
    }

    override fun setDanmakuSetting(danmakuSetting: DanmakuSetting) {
        // 直播不支持
    }

    /**
     * Branch order matters: a stopped view reports COMPLETE even if it is also paused, and a stop
     * request reports PAUSED rather than STOP when isRecovered is true.
     */
    override fun queryPlayState(isLoading: Boolean, isRecovered: Boolean): PlayState {
        val view = liveView
        return when {
            isLoading -> PlayState.LOADING
            view?.isStopped() == true -> PlayState.COMPLETE
            isRecovered && view?.isStopRequested() == true -> PlayState.PAUSED
            view?.isStopRequested() == true -> PlayState.STOP
            view?.isPaused() == true -> PlayState.PAUSED
            view?.isPlaying() == true -> PlayState.PLAYING
            view?.isStarted() == true -> PlayState.PLAYING
            else -> PlayState.STOP
        }
    }

    /**
     * The loading argument is ignored; progress is readable exactly when the sender enabled
     * seeking.
     */
    override fun canReadProgress(loading: Boolean): Boolean {
        val enableSeek = SinkVideoPlayerControllerProxy.getPlayInfo()?.liveInfo?.isSeekEnabled
        return enableSeek == true
    }

    override fun isPlaying(): Boolean {
        val view = liveView
        // Playback counts as running only after the first frame has rendered, not merely once the
        // stream has started.
        return view != null && view.hasFirstFrame()
    }

    override fun getMediaView(): SimpleMediaView? = null

    override fun getCurrentPosition(): Long {
        val enableSeek = SinkVideoPlayerControllerProxy.getPlayInfo()?.liveInfo?.isSeekEnabled
        // With seeking disabled this returns 0 even if the view has a current time, and
        // getDuration behaves the same way.
        return if (enableSeek == true) liveView?.currentTime ?: 0 else 0
    }

    override fun getDuration(): Long {
        val enableSeek = SinkVideoPlayerControllerProxy.getPlayInfo()?.liveInfo?.isSeekEnabled
        return if (enableSeek == true) liveView?.duration ?: 0 else 0
    }

    override fun getSourceInfo(info: VideoInfo2?): ResolutionInfo? {
        if (info == null) return null
        // Returns the first entry whose resolution equals targetResolution; a missing list or no
        // match gives null.
        return info.resolutionInfoList
            ?.find { info.targetResolution == it.resolution }
    }

    override fun pause() {
        liveView?.pauseLive()
    }

    override fun resume() {
        liveView?.resumeLive()
    }

    private fun isLiveMenuHidden(): Boolean {
        val view = liveView ?: return true
        val store = view.layerHost ?: return true
        // Layers are looked up by the ordinal of the enum value; if there is no layer host or no
        // menu layer, the menu counts as hidden.
        val layer = store.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal)
        return layer == null || !layer.isShowing
    }

    private fun finishToHome() {
        // For this content type, when the flag is off or the activity is not task root, the host
        // is notified with notifyCastEnd(1) and nothing is launched; otherwise the no-splash
        // launch intent is started. If that throws, the exception block still launches home when
        // the activity is task root.
        if (isContentTypeOne()) {
            val finishHomeActivityInCast = CastFeatureFlags.isFinishHomeActivityInCast()
            runSafelyCatching(
                block = {
                    if (!finishHomeActivityInCast || activity?.isTaskRoot != true) {
                        CastHostAbilityProxy.notifyCastEnd(1)
                        return@runSafelyCatching
                    }
                    val intent =
                        AbsActivity.getLaunchIntentForNoSplash(activity) ?: return@runSafelyCatching
                    activity?.startActivity(intent)
                },
                exceptionBlock = {
                    if (activity?.isTaskRoot == true) {
                        val intent = AbsActivity.getLaunchIntentForNoSplash(activity)
                            ?: return@runSafelyCatching
                        activity?.startActivity(intent)
                    }
                }
            )
        } else {
            // For other content types, home is relaunched only when this activity is task root, so
            // finishing it does not leave the task empty.
            if (activity?.isTaskRoot == true) {
                val intent = AbsActivity.getLaunchIntentForNoSplash(activity)
                    ?: return
                activity?.startActivity(intent)
            }
        }
    }
}
