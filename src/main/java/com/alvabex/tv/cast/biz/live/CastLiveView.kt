/*
 * Plays a live room through the PureLive SDK inside a cast view, drawing the video surface in a
 * centred container with overlay layers on top. startLive or restart leads to playEntityInternal,
 * which builds a PlayConfig and PureRoom and starts the service with one data callback. That
 * callback feeds player and room statuses to handlePlayerEvent, which sets the state flags,
 * dispatches layer events and tears down on error or room end; video sizes go to
 * resizeSurfaceView. A main-thread Handler drives a one-second progress ticker and a first-frame
 * timeout. Some failures fall back by launching CastActivity with play_type_key 0, and stopLive
 * clears all per-room state so startLive can run again.
 */
package com.alvabex.tv.cast.biz.live

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.Toast

import com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData
import com.bytedance.android.livesdkapi.depend.model.live.StreamUrl
import com.bytedance.android.purelive.api.PureLive
import com.bytedance.android.purelive.api.PureLiveService
import com.bytedance.android.purelive.api.callback.DataType
import com.bytedance.android.purelive.api.callback.PureLiveDataCallback
import com.bytedance.android.purelive.api.model.PlayConfig
import com.bytedance.android.purelive.api.model.PureLivePlayerStatus
import com.bytedance.android.purelive.api.model.PureLiveStartConfig
import com.bytedance.android.purelive.api.model.PureMessageConfig
import com.bytedance.android.purelive.api.model.PureRoom
import com.bytedance.android.purelive.api.model.RoomStatus
import com.bytedance.common.utility.Logger
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.ott.bytecast.sink.SinkFacade
import com.bytedance.ott.common.bean.CastPlayResultInfo
import com.bytedance.ott.common.bean.CastQualityInfo
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.CastActivity
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.event.getCastPlayTrace
import com.alvabex.tv.cast.biz.event.setCastPlayTrace
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType
import com.alvabex.tv.cast.biz.layers.error.PlayErrorLayer
import com.alvabex.tv.cast.biz.layers.live.LiveMenuLayer
import com.alvabex.tv.cast.biz.layers.loading.LoadingLayer
import com.alvabex.tv.cast.biz.layers.starting.StartingLayer
import com.alvabex.tv.cast.biz.layers.title.TitleLayer
import com.alvabex.tv.cast.biz.live.playback.LivePlayerSupport
import com.alvabex.tv.cast.biz.live.playback.LiveStreamParams
import com.alvabex.tv.cast.biz.live.strategy.LivePlayStrategy
import com.alvabex.tv.cast.biz.live.strategy.LiveQualityStrategy
import com.alvabex.tv.cast.biz.playquality.PlayQualityUtils
import com.alvabex.tv.cast.biz.pre.LivePreloader
import com.alvabex.tv.cast.biz.utils.isPluginVersionAtLeast
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.ResolutionToastHelper
import com.alvabex.tv.cast.settings.CastSinkSettings
import com.alvabex.utility.GlobalHandler
import com.ss.android.videoshop.api.IKeyEventCallback
import com.ss.android.videoshop.event.CommonLayerEvent
import com.ss.android.videoshop.event.PreReleaseEvent

import kotlin.math.roundToInt

import org.json.JSONObject

/**
 * Hosts the surface container and a full-size layer host, and serves as the LivePlayStrategy used
 * by LiveQualityStrategy for restarts and quality switches.
 */
class CastLiveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LivePlayStrategy {

    /**
     * Parsed from the quality's resolution string in applyResolution; onLayout reuses these to
     * recompute the surface size whenever the view is measured again.
     */
    private var videoHeight = 0
    private var videoWidth = 0
    /**
     * The measured size at the last resize, so onLayout only recomputes when the view's own size
     * has changed.
     */
    private var lastMeasuredWidth = 0
    private var lastMeasuredHeight = 0
    /**
     * The size last applied to surfaceContainer; resizeSurfaceView returns early when the newly
     * computed size equals it.
     */
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    /**
     * Parameters of the room being played. Set in playEntityInternal, read by the ticker, SEI
     * handling and seekLive, and nulled by stopLive and restart.
     */
    var mLivePlayEntity: LiveStreamParams? = null
    private var surfaceView: SurfaceView? = null
    /**
     * True when the quality gave no usable "WxH" resolution, so the first reported FALL_BACK_SIZE
     * or VIDEO_SIZE sizes the surface instead.
     */
    private var sizeUnknown = false
    /**
     * When true, isDataBlocked drops every SDK event before it reaches the state handling.
     */
    private var eventsBlocked = false
    private var started = false
    private var playing = false
    private var stopped = false
    /**
     * Set on a player ERROR status and cleared only by startLive or restart, so hasError stays
     * true after the stopLive that follows an error.
     */
    private var errored = false
    private var paused = false
    private var loading = false
    private var firstFrameShown = false
    private var pureRoom: PureRoom? = null
    private var liveService: PureLiveService? = null
    private var dataCallback: PureLiveDataCallback? = null
    private var playerListener: LiveStateListener? = null
    private var handler: Handler? = null
    /**
     * Feature flags are read once, when the view is constructed; flag changes take effect only in
     * a new view.
     */
    private val hardwareDecodeOff: Boolean = CastFeatureFlags.isLivePlayerSoftDecode()
    private val enableLowLatency: Boolean = CastFeatureFlags.isLiveMediaCodecAsync()
    private val useVideoSize: Boolean = CastFeatureFlags.isCastLiveAlwaysResize()
    private val fallbackOnEnterFail: Boolean = CastFeatureFlags.isCastLiveDowngradeEnterFailed()
    /**
     * The lazy value is the block's last expression, CastFeatureFlags.getLiveMessageInterval(); it
     * is passed to PureMessageConfig on every start.
     */
    private val liveMessageInterval: Int by lazy {
        if (PlayerSettingsProxy.isLowerDevice()) {
            CastSinkSettings.castLiveMessageIntervalLower
        } else {
            CastSinkSettings.castLiveMessageInterval
        }
        CastFeatureFlags.getLiveMessageInterval()
    }
    /**
     * When true, a missed first-frame deadline stops live playback and relaunches CastActivity in
     * the fallback play type.
     */
    private val useHls: Boolean = CastFeatureFlags.isCastLiveFirstFrameToSystemMedia()
    private val firstFrameTimeout: Long = CastFeatureFlags.getCastLiveFirstFrameCheckTime()
    private val calibrationAudioType: Boolean = CastFeatureFlags.isCastEnableCalibrationAudioType()
    private val calibrationAudioPts: Boolean = CastFeatureFlags.isCastEnableCalibrationAudioPts()
    private val winsizeQuery: Boolean = CastFeatureFlags.isCastEnableQueryWinSize()
    private val lowerDevice: Boolean = CastFeatureFlags.isLiveReportThreadOpt()
    /**
     * Elapsed play time and current position in milliseconds. The ticker and SEI timestamps
     * advance them, seekLive derives currentTime from them, and stopLive zeroes both.
     */
    var duration: Long = 0
    var currentTime: Long = 0

    /**
     * Self-rescheduling each-second tick. It first reposts itself at the next whole second of
     * uptime, then adds 1000 to duration. At live edge (displayMode 0) the position follows
     * duration; when time-shifted it advances on its own.
     */
    private val tickerRunnable: Runnable by lazy {
        Runnable {
            val curTime = SystemClock.uptimeMillis()
            // Aligns the next tick to a second boundary. For example, curTime 12345 gives 12345 +
            // (1000 - 345) = 13000.
            val next = curTime + (1000 - curTime % 1000)
            handler?.postAtTime(tickerRunnable, next)
            duration += 1000
            val playInfo = mLivePlayEntity
            if (playInfo != null && playInfo.displayMode == 0) {
                currentTime = duration
            } else {
                currentTime += 1000
            }
        }
    }

    /**
     * Runs firstFrameTimeout ms after startFirstFrameCheck. It acts only if no first frame has
     * arrived and no error was seen; the downgrade is always reported, but the player is swapped
     * only when useHls is set.
     */
    private val firstFrameTimeoutRunnable: Runnable by lazy {
        Runnable {
            if (!firstFrameShown && !errored) {
                CastEventReporter.reportLiveDowngrade(SinkVideoPlayerControllerProxy.playInfo, true, true, "LIVE_FIRST_FRAME_TIME_OUT")
                if (useHls) {
                    if (DebugUtils.isTestChannel()) {
                        ToastUtils.showCenterToast(context, "降级到点播播放器", Toast.LENGTH_LONG)
                    }
                    // Passes false so no PreReleaseEvent is sent to the layers before the other
                    // activity takes over.
                    stopLive(false)
                    SinkVideoPlayerControllerProxy.reportPlayQualityCode(1)
                    val intent = Intent(CastHostUtils.getHostApplication(), CastActivity::class.java)
                    // Play type 0, together with REORDER_TO_FRONT and NEW_TASK, brings
                    // CastActivity forward from the application context for on-demand playback.
                    // The same intent is built for the config and enter-failure fallbacks, each
                    // with its own quality code.
                    intent.putExtra("play_type_key", 0)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
                    CastHostUtils.getHostApplication().startActivity(intent)
                }
            }
        }
    }

    /**
     * Holds the SDK's SurfaceView. It starts at WRAP_CONTENT, centred, and resizeSurfaceView gives
     * it the aspect-fitted size.
     */
    private val surfaceContainer: FrameLayout = FrameLayout(context)
    val layerHost: LiveVideoLayout = LiveVideoLayout(context)
    private var debugView: StatsOverlayView? = null

    init {
        addView(surfaceContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            this.gravity = Gravity.CENTER
        })
        // Added after the surface container so the layers draw above the video.
        addView(layerHost, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (DebugUtils.isDebugMode()) {
            debugView = StatsOverlayView(context).apply {
                val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                this@CastLiveView.addView(this, params)
            }
        }
        // Layers query playback state through the inquirer and send commands back through the
        // executor.
        layerHost.setLiveVideoStateInquirer(LiveVideoStateInquirer(this))
        layerHost.setCommandExecutor { command ->
            command?.run {
                when (this.command) {
                    // Commands 207 and 208 are posted to the layer host's queue rather than run
                    // inside the layer's dispatch. Any other command is ignored.
                    207 -> layerHost.post { resumeLive(false) }
                    208 -> layerHost.post { pauseLive() }
                    else -> {
                    }
                }
            }
        }
        val danmakuEnable = CastSinkSettings.getPluginSettings("cast_danmaku_enable") as Int?
        if (danmakuEnable == 1 && PlayerSettingsProxy.isLowerDevice()) {
            CastSinkSettings.getPluginSettings("cast_danmaku_enable_lower_device") as Int?
        }
    }

    fun hasFirstFrame(): Boolean {
        return firstFrameShown
    }

    private fun startTicker() {
        // The Handler is created lazily on the main looper and shared with the first-frame check;
        // stopLive sets it to null, so the next start makes a new one.
        handler = if (handler == null) Handler(Looper.getMainLooper()) else handler
        handler?.apply {
            // Removing first keeps at most one pending tick, even when a restart calls this again.
            removeCallbacks(tickerRunnable)
            postDelayed(tickerRunnable, 1000)
        }
    }

    private fun startFirstFrameCheck() {
        handler = if (handler == null) Handler(Looper.getMainLooper()) else handler
        handler?.apply {
            // Re-arming replaces any earlier deadline, so only the latest start is timed.
            removeCallbacks(firstFrameTimeoutRunnable)
            postDelayed(firstFrameTimeoutRunnable, firstFrameTimeout)
        }
    }

    fun setKeyEventCallback(callback: IKeyEventCallback?) {
        layerHost.setKeyEventCallback(callback)
    }

    /**
     * The video-start report is sent on every call, but playback begins only if the view is not
     * already started; stopLive must run before a second startLive takes effect.
     */
    fun startLive(playInfo: LiveStreamParams) {
        CastEventReporter.reportVideoStart(SinkVideoPlayerControllerProxy.playInfo, true)
        if (started) {
            return
        }
        // All state flags are reset before playback so that a stopped or errored view starts
        // clean.
        this.started = true
        this.playing = false
        this.paused = false
        this.stopped = false
        this.errored = false
        this.firstFrameShown = false
        // Layers are prepared before any SDK event can dispatch layer events to them.
        ensureLayers()

        // 1. 如果SDK已经初始化，直接播放
        if (CastHostUtils.isLiveSdkInitialized()) {
            playEntityInternal(playInfo, false)
        } else {
            // 2. 否则在后台初始化SDK，完成后回到主线程播放
            ThreadPlus.submitRunnable {
                CastHostUtils.initLiveSdk {
                    GlobalHandler.getMainHandler().post {
                        // Checked again after the asynchronous SDK init, so a stopLive in the
                        // meantime cancels the pending play.
                        if (started) {
                            playEntityInternal(playInfo, false)
                        }
                    }
                }
            }
        }

        CastHostUtils.setSurfaceKeepScreenOn(true)
    }

    /**
     * Shared start path for startLive and restart. The manualResolution flag goes to
     * LiveQualityStrategy.start. If the PlayConfig cannot be built, it falls back to CastActivity
     * instead of starting the SDK.
     */
    private fun playEntityInternal(playInfo: LiveStreamParams, manualResolution: Boolean) {
        mLivePlayEntity = playInfo
        LiveQualityStrategy.start(this, manualResolution)
        sizeUnknown = false
        // Events 100 and 104 are sent to the layers before the surface exists.
        layerHost.dispatchLayerEvent(CommonLayerEvent(100))
        layerHost.dispatchLayerEvent(CommonLayerEvent(104))
        val quality = playInfo.quality
        // Records the chosen quality key on the shared play info, which is read outside this view.
        SinkVideoPlayerControllerProxy.playInfo?.liveInfo?.qualityInfo?.targetQualityKey = quality.sdkKey
        SinkVideoPlayerControllerProxy.playInfo?.targetResolution = quality.sdkKey
        // Sizes the container from the quality's resolution ahead of the first frame; sizeUnknown
        // stays set when that is impossible.
        applyResolution(quality)

        // Any throwable from the PlayConfig constructor is turned into null, which selects the
        // fallback below.
        val config: PlayConfig? = try {
            PlayConfig(quality,
                !hardwareDecodeOff,
                enableLowLatency,
                DebugUtils.isDebugMode(),
                CastFeatureFlags.isLivePixelAlignEnabled(),
                CastFeatureFlags.isForbiddenDummySurface(),
                true,
                playInfo.displayMode
            )
        } catch (throwable: Throwable) {
            null
        }

        if (config == null) {
            CastEventReporter.reportLiveDowngrade(SinkVideoPlayerControllerProxy.playInfo, true, true, "PLAY_CONFIG_NULL")
            if (DebugUtils.isTestChannel()) {
                ToastUtils.showCenterToast(context, "降级到点播: play_config_null", Toast.LENGTH_LONG)
            }
            // Quality code 3 marks this fallback; the first-frame timeout uses 1 and room enter
            // failure uses 2.
            SinkVideoPlayerControllerProxy.reportPlayQualityCode(3)
            val intent = Intent(CastHostUtils.getHostApplication(), CastActivity::class.java)
            intent.putExtra("play_type_key", 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
            CastHostUtils.getHostApplication().startActivity(intent)
            return
        }
        setPlayConfig(config)

        // castEventInfo and noFetchMessage are only called when the plugin version is at least
        // 3880000.
        if (isPluginVersionAtLeast(3880000)) {
            playInfo.event?.let {
                config.castEventInfo(it.aid, it.sceneId, it.castUrl)
            }
            // Messages are not fetched when a danmaku area is set and is nonzero. A null setting
            // or area 0 leaves fetching on.
            val neverFetchMessage = playInfo.danmakuSetting?.danmakuArea != null && playInfo.danmakuSetting?.danmakuArea != 0
            config.noFetchMessage(neverFetchMessage)
        }

        val startConfig = PureLiveStartConfig.Builder().messageConfig(PureMessageConfig(liveMessageInterval))
            .playConfig(config)
            .build()

        val streamData = playInfo.resultStreamData
        // The room id also serves as the anchor id in string form, and the stream data is handed
        // to the SDK nested inside StreamUrl's pull data.
        val room = PureRoom.Builder()
            .id(playInfo.roomId)
            .anchorId(playInfo.roomId.toString())
            .streamUrl(StreamUrl().apply {
                liveCoreSDKData = LiveCoreSDKData().apply {
                    pullData = LiveCoreSDKData.PullData().apply {
                        this.streamData = streamData
                    }
                }
            })
            .build()
        pureRoom = room
        liveService = PureLive.service()
        // One callback carries every SDK event. A blocked event still reaches the debug overlay
        // but nothing else. A thrown exception is logged and dropped, so one bad message does not
        // stop later events.
        dataCallback = PureLiveDataCallback { datatype, msg ->
            Logger.d(TAG, "handle data: datatype=${datatype.name}, msg=$msg")
            try {
                debugView?.onDataEvent(datatype, msg)
                if (isDataBlocked(datatype, msg)) {
                    return@PureLiveDataCallback
                }
                // Status handling runs before the quality strategy sees the same event, so flags
                // such as firstFrameShown are already updated.
                handlePlayerEvent(datatype, msg)
                LiveQualityStrategy.onPlayerStatusChanged(datatype, msg)
                when (datatype) {
                    // The SDK supplies its own SurfaceView, which fills the sized container.
                    DataType.LIVING_VIEW -> (msg as? SurfaceView)?.let {
                        this.surfaceView = it
                        surfaceContainer.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
                            this.gravity = Gravity.CENTER
                        })
                    }
                    DataType.FALL_BACK_SIZE -> {
                        (msg as? Pair<*, *>)?.let { size ->
                            val width = (size.first as Number).toInt()
                            val height = (size.second as Number).toInt()
                            debugView?.appendResolution("fSize: ${width}x${height},")
                            if (sizeUnknown) {
                                resizeSurfaceView(width, height)
                            }
                        }
                    }
                    DataType.VIDEO_SIZE -> {
                        (msg as? Pair<*, *>)?.let { size ->
                            val width = (size.first as Number).toInt()
                            val height = (size.second as Number).toInt()
                            debugView?.appendResolution("vSize: ${width}x${height},")
                            // With the always-resize flag, every size report resizes the surface.
                            // Otherwise only the first report after an unknown resolution does,
                            // and sizeUnknown is then cleared.
                            if (useVideoSize) {
                                resizeSurfaceView(width, height)
                            } else if (sizeUnknown) {
                                sizeUnknown = false
                                resizeSurfaceView(width, height)
                            }
                        }
                    }
                    // SEI is only used for time-shift streams. The "ts" field, or the current time
                    // when it is absent, minus the entity's startTime gives the position; at live
                    // edge it also becomes duration. Parse failures are ignored.
                    DataType.SEI -> {
                        try {
                            val livePlayInfo = mLivePlayEntity
                            if (livePlayInfo != null) {
                                if (!livePlayInfo.supportsTimeShift) {
                                    return@PureLiveDataCallback
                                }
                                val json = JSONObject(msg as? String)
                                val timestamp = json.optLong("ts", System.currentTimeMillis())
                                currentTime = timestamp - livePlayInfo.startTime
                                if (livePlayInfo.displayMode == 0) {
                                    duration = currentTime
                                }
                            }
                        } catch (throwable: Throwable) {
                        }
                    } else -> {
                    }
                }
            } catch (e: Exception) {
                Logger.d(TAG, "handle data error:${e.message}")
            }
        }
        // When the context chain holds no Activity, the service is never started and no events
        // arrive.
        findActivity(context)?.let {
            liveService?.start(room, startConfig, it, dataCallback ?: return)
        }
        // The progress ticker runs only for streams that allow time shift.
        if (mLivePlayEntity?.supportsTimeShift == true) {
            CastLogger.info(TAG, "live view enableSeek = true, startTick")
            startTicker()
        } else {
            CastLogger.info(TAG, "live view not enableSeek")
        }

        // The first-frame deadline is armed only for an m3u8 stream, and not on a restart after a
        // frame was already shown.
        if (LivePlayerSupport.isM3u8Stream(SinkVideoPlayerControllerProxy.playInfo) && !firstFrameShown) {
            CastLogger.info(TAG, "live view hls = true, startFirstFrameCheck")
            startFirstFrameCheck()
        } else {
            CastLogger.info(TAG, "live view hls = true, startFirstFrameCheck")
        }
        Logger.d(TAG, "play live ${playInfo.roomId}")
        debugView?.showStreamInfo(playInfo.roomId,
                streamData,
                playInfo.orientation,
                playInfo.supportsTimeShift,
                quality.sdkKey,
                "sdkSize: ${quality.resolution}, \ndanmaku: ${playInfo.danmakuSetting} \n投屏插件: cast\n")
    }

    /**
     * All setters share one try, so a throw from any of them skips the setters after it.
     */
    private fun setPlayConfig(config: PlayConfig){
        try {
            config.neverFetchMessage(CastSinkSettings.neverFetchMessage)
            config.enableCalibrationAudioType(calibrationAudioType)
            config.enableCalibrationAudioPts(calibrationAudioPts)
            config.enableQueryWinsize(winsizeQuery)
            config.isLowerDevice(lowerDevice)
        } catch (throwable: Throwable) {
        }
    }

    override fun getLivePlayEntity(): LiveStreamParams? {
        return mLivePlayEntity
    }

    /**
     * Must run while pureRoom and liveService are still set; stopLive calls it before clearing
     * them. Errors are ignored.
     */
    private fun stopFetchingMessage() {
        try {
            if (pureRoom != null && liveService != null) {
                liveService?.stopFetchMessage(pureRoom ?: return)
            }
        } catch (throwable: Throwable) {
        }
    }

    /**
     * Returns false, doing nothing, until a room is running and the first frame has been shown. It
     * copies the cast quality into the SDK's Quality type and switches on the current room.
     */
    override fun switchQuality(quality: CastQualityInfo?, manualAdjusted: Boolean): Boolean {
        val room = pureRoom ?: return false
        val service = liveService ?: return false
        if (quality == null || hasFirstFrame() == false) {
            return false
        }
        val qualityData = LiveCoreSDKData.Quality()
        qualityData.name = quality.name
        qualityData.sdkKey = quality.sdkKey
        qualityData.level = quality.level
        qualityData.resolution = quality.resolution
        qualityData.encodeFormat = quality.encodeFormat

        // A manual switch marks a resolution toast to be shown and records the time for the
        // quality strategy; an automatic one clears the pending toast.
        if (manualAdjusted) {
            ResolutionToastHelper.markResolutionChanged()
            LiveQualityStrategy.saveManualAdjustTime()
        } else {
            ResolutionToastHelper.clearResolutionChanged()
        }
        SinkVideoPlayerControllerProxy.playInfo?.liveInfo?.qualityInfo?.targetQualityKey = qualityData.sdkKey
        SinkVideoPlayerControllerProxy.playInfo?.targetResolution = qualityData.sdkKey

        // Keeping the new quality on the entity means a later restart or seek plays at this
        // quality.
        mLivePlayEntity?.quality = qualityData

        service.switchQuality(room, qualityData)
        debugView?.setStreamName(qualityData.sdkKey)
        return true
    }

    // Walks the ContextWrapper chain up to the hosting Activity
    private fun findActivity(context: Context?): Activity? {
        if (context == null) {
            return null
        }
        var activity: Activity? = null
        if (context is Activity) {
            activity = context
        } else if (context is ContextWrapper) {
            // Unwraps one ContextWrapper layer per call; the result is null when the chain ends
            // without an Activity.
            activity = findActivity(context.baseContext)
        }
        return activity
    }

    /**
     * Parses "WxH" into videoWidth and videoHeight and resizes at once; "1280x720" gives 1280 and
     * 720. An empty string, a missing 'x' or a number that fails to parse sets sizeUnknown
     * instead.
     */
    private fun applyResolution(quality: LiveCoreSDKData.Quality) {
        try {
            val resolution = quality.resolution
            if (resolution.isNullOrEmpty()) {
                sizeUnknown = true
                return
            }
            val wh = resolution.indexOf("x")
            if (wh != -1) {
                var w = resolution.substring(0, wh)
                videoWidth = Integer.parseInt(w)
                val h = resolution.substring(wh + 1, resolution.length)
                videoHeight = Integer.parseInt(h)
                resizeSurfaceView(videoWidth, videoHeight)
            } else {
                sizeUnknown = true
            }
        } catch (e: Exception) {
            sizeUnknown = true
        }
    }

    /**
     * While the anchor is away, PREPARED, LOADING and RESUME statuses are dropped so the loading
     * and playing layers do not react; other events still pass unless eventsBlocked is set.
     */
    private fun isDataBlocked(type: DataType, data: Any): Boolean {
        if (anchorLeaving == true &&
            type == DataType.PLAYER_STATUS &&
            (data == PureLivePlayerStatus.PREPARED || data == PureLivePlayerStatus.LOADING || data == PureLivePlayerStatus.RESUME)
        ) {
            return true
        } else if (eventsBlocked == true) {
            return true
        }
        return false
    }

    /**
     * Maps SDK statuses to state flags and layer events. PREPARED ends loading and raises the
     * room's preload priority, LOADING starts loading, RESUME means playing, and ERROR tears down.
     */
    private fun handlePlayerEvent(type: DataType, data: Any) {
        when (type) {
            DataType.PLAYER_STATUS -> if (data == PureLivePlayerStatus.PREPARED) {
                loading = false
                pureRoom?.let { LivePreloader.markHighPriority(it.id) }
                layerHost.dispatchLayerEvent(CommonLayerEvent(111))
            } else if (data == PureLivePlayerStatus.LOADING) {
                loading = true
                layerHost.dispatchLayerEvent(CommonLayerEvent(107))
            } else if (data == PureLivePlayerStatus.RESUME) {
                playing = true
                loading = false
                // Every RESUME notifies the listener and unmutes the room; the first-frame work
                // below runs only once per start.
                playerListener?.onLiveStart()
                layerHost.dispatchLayerEvent(CommonLayerEvent(112))
                layerHost.dispatchLayerEvent(CommonLayerEvent(109))
                if (pureRoom != null && liveService != null) {
                    try {
                        liveService?.unMute(pureRoom ?: return)
                    } catch (throwable: Throwable) {
                    }
                }
                // The first RESUME counts as the first frame: it cancels the timeout, reports it,
                // stamps the play trace, and shows the pending camera and resolution toasts.
                if (!firstFrameShown) {
                    firstFrameShown = true
                    handler?.removeCallbacks(firstFrameTimeoutRunnable)
                    CastEventReporter.reportFirstFrame(SinkVideoPlayerControllerProxy.playInfo, true, JSONObject())
                    val playbackInfo = SinkVideoPlayerControllerProxy.playInfo
                    playbackInfo?.let { playInfo ->
                        getCastPlayTrace(playInfo)?.let { trace ->
                            val playTrace = PlayQualityUtils.withFirstFrame(trace, true)
                            PlayQualityUtils.record(playTrace)
                            setCastPlayTrace(playInfo, playTrace)
                        }
                    }
                    // The camera position is consumed here, so its toast shows only once.
                    var pos = playbackInfo?.liveInfo?.consumeTargetCameraPos()
                    if (playbackInfo != null && pos != null && pos.isNotEmpty()) {
                        ToastUtils.showCenterToast(context, context.resources.getString(R.string.change_camera_pos_tip, pos))
                    }
                    ResolutionToastHelper.showResolutionChangeToast()
                }
            } else if (data == PureLivePlayerStatus.ERROR) {
                // Set before stopLive, which leaves it untouched, so hasError reports the failure
                // after teardown.
                errored = true
                stopLive(true) // true also dispatches PreReleaseEvent
                layerHost.dispatchLayerEvent(CommonLayerEvent(113))
                layerHost.dispatchLayerEvent(CommonLayerEvent(116))
                playerListener?.onLiveUpdate(PureLivePlayerStatus.ERROR.extra, "")
                handler?.removeCallbacks(firstFrameTimeoutRunnable)
                val playResultInfo = CastPlayResultInfo()
                // Result code -100 is sent to the sink device info on player error.
                playResultInfo.code = -100
                SinkFacade.setDeviceInfo(playResultInfo)
            }
            DataType.ROOM_STATUS -> if (data == RoomStatus.ROOM_FINISH) {
                onRoomFinish()
                if (DebugUtils.isDebugMode()) {
                    ToastUtils.showCenterToast(context, "room end from live player")
                }
            } else if (data == RoomStatus.ROOM_ANCHOR_LEAVING) {
                // Stored in the companion object, so isDataBlocked starts filtering statuses until
                // ROOM_ANCHOR_BACK or a stop or restart clears it.
                anchorLeaving = true
            } else if (data == RoomStatus.ROOM_ENTER_FAILED) {
                loading = false
                // Without the fallback flag, an enter failure only ends the loading state.
                if (fallbackOnEnterFail) {
                    CastEventReporter.reportLiveDowngrade(SinkVideoPlayerControllerProxy.playInfo, true, true, "ROOM_ENTER_FAILED")
                    if (DebugUtils.isTestChannel()) {
                        ToastUtils.showCenterToast(context, "降级到点播: room_enter_failed", Toast.LENGTH_LONG)
                    }
                    stopLive(false)
                    SinkVideoPlayerControllerProxy.reportPlayQualityCode(2)
                    val intent = Intent(CastHostUtils.getHostApplication(), CastActivity::class.java)
                    intent.putExtra("play_type_key", 0)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
                    CastHostUtils.getHostApplication().startActivity(intent)
                }
            } else if (data == RoomStatus.ROOM_ANCHOR_BACK) {
                anchorLeaving = false
            }
            else -> {
            }
        }
    }

    private fun onRoomFinish() {
        // The layers get event 102 before stopLive tears the room down; the listener is told
        // after.
        layerHost.dispatchLayerEvent(CommonLayerEvent(102))
        stopLive(true) // true also dispatches PreReleaseEvent
        playerListener?.onLiveStop()
    }

    /**
     * Pausing applies only when a room exists, but play time is accumulated on every call.
     */
    fun pauseLive() {
        val room = pureRoom
        if (room != null) {
            liveService?.pause(room)
            layerHost.dispatchLayerEvent(CommonLayerEvent(106))
            paused = true
            playing = false
        }
        SinkVideoPlayerControllerProxy.accumulatePlayTime()
    }

    /**
     * A manual resume rebuilds the stream from the current entity through restart rather than
     * resuming the paused player; otherwise the existing room resumes. The play timer starts in
     * both cases.
     */
    fun resumeLive(manual: Boolean = false) {
        val playInfo = mLivePlayEntity
        if (manual && playInfo != null) {
            paused = false
            layerHost.dispatchLayerEvent(CommonLayerEvent(105))
            restart(playInfo, false)
        } else {
            val room = pureRoom
            if (room != null) {
                paused = false
                playing = true
                liveService?.resumePlay(room)
                layerHost.dispatchLayerEvent(CommonLayerEvent(105))
            }
        }
        SinkVideoPlayerControllerProxy.startPlayTimer()
    }

    /**
     * progress is in milliseconds and becomes the time-shift offset in seconds held in
     * displayMode. For example, progress 15400 gives 15, and with duration 60000 the position
     * becomes 45000. A stream that allows time shift is then restarted with rewritten sdk_params.
     */
    fun seekLive(progress: Long) {
        val livePlayInfo = mLivePlayEntity ?: return
        if (!livePlayInfo.supportsTimeShift) {
            return
        }
        // Cancels the ticker and first-frame deadline; restart re-arms them as needed.
        handler?.removeCallbacksAndMessages(null)
        livePlayInfo.displayMode = (progress/1000f).roundToInt()
        currentTime = duration - livePlayInfo.displayMode * 1000
        try {
            val json = JSONObject(livePlayInfo.resultStreamData)
            val dataJson = json.optJSONObject("data")
            val dataIter = dataJson?.keys()

            // Walks every stream entry under "data". For each one with sdk_params, SuggestFormat
            // becomes "tsl" while an offset is set and "flv" otherwise.
            while (dataIter?.hasNext() == true) {
                var key = dataIter.next()
                dataJson.optJSONObject(key)?.let { streamJson ->
                    val streamIter = streamJson.keys()
                    while (streamIter.hasNext()) {
                        streamJson.optJSONObject(streamIter.next())?.let { dataJson ->
                            val sdkParams = dataJson.optString("sdk_params")
                            val newSdkParams = if (sdkParams.isNullOrEmpty()) {
                                null
                            } else {
                                val trackSeekLevel = dataJson.optString("tsl")
                                if (trackSeekLevel.isNullOrEmpty()) {
                                    // Once any entry lacks "tsl", the offset drops to 0, so that
                                    // entry and all later ones get "flv".
                                    livePlayInfo.displayMode = 0
                                } // 判断是否支持seek, 如果单一清晰度不支持就都不支持seek
                                // sdk_params missing from a stream entry gives an empty string;
                                // such an entry is left without sdk_params.
                                val sdkParamsJson = JSONObject(sdkParams)
                                if (livePlayInfo.displayMode > 0) {
                                    // The value of this if/else, the rewritten JSON as text, is
                                    // what newSdkParams holds.
                                    sdkParamsJson.put("SuggestFormat", "tsl").toString()
                                } else {
                                    sdkParamsJson.put("SuggestFormat", "flv").toString()
                                }
                            }
                            dataJson.put("sdk_params", newSdkParams)
                        }
                    }
                }
            }
            // The rewritten stream data is stored on the entity, so restart builds the room from
            // it. A parse error leaves the old data in place.
            livePlayInfo.resultStreamData = json.toString()
        } catch (t: Exception) {
        }
        // 不支持流时移
        if (DebugUtils.isDebugMode() && livePlayInfo.displayMode == 0) {
            ToastUtils.showCenterToast(context, "不支持流时移，没有tsl协议", Toast.LENGTH_LONG)
        }
        restart(livePlayInfo, false)
    }

    /**
     * @param dispatchPreRelease 是否在停止时分发 PreReleaseEvent
     */
    fun stopLive(dispatchPreRelease: Boolean = true) {
        // Runs first, while room and service references still exist.
        stopFetchingMessage()
        Logger.d(TAG, "stopLiveRoom")
        // Cancels the ticker and first-frame deadline before the flags change. stopped becomes
        // true, and errored is deliberately not reset.
        handler?.removeCallbacksAndMessages(null)
        stopped = true
        started = false
        playing = false
        paused = false
        firstFrameShown = false
        loading = false
        pureRoom?.let {
            val room = it
            liveService?.let {
                Logger.d(TAG, "stop live ${room.id}")
                // The surface is removed and the container returned to WRAP_CONTENT before the SDK
                // stop, so the next start sizes it again.
                surfaceContainer.removeAllViews()
                surfaceContainer.layoutParams = surfaceContainer.layoutParams.apply {
                    width = LayoutParams.WRAP_CONTENT
                    height = LayoutParams.WRAP_CONTENT
                }
                it.stop(room)
                // The room's preload is also cancelled, and PreReleaseEvent goes to the layers
                // only when requested.
                LivePreloader.cancelPreload(room.id)
                if (dispatchPreRelease) {
                    layerHost.dispatchLayerEvent(PreReleaseEvent(null))
                }
            }
        }
        LiveQualityStrategy.stop()
        // Clearing these makes switchQuality, pauseLive and resumeLive no-ops until the next
        // start.
        mLivePlayEntity = null
        dataCallback = null
        surfaceView = null
        pureRoom = null
        liveService = null
        sizeUnknown = false
        surfaceWidth = 0
        surfaceHeight = 0
        anchorLeaving = false
        eventsBlocked = false
        handler?.removeCallbacksAndMessages(null)
        handler = null
        duration = 0
        currentTime = 0
        CastHostUtils.setSurfaceKeepScreenOn(false)
    }

    /**
     * Stops the current room and starts the given params again without calling stopLive. duration,
     * currentTime and firstFrameShown carry over, so a seek keeps its timeline and no second
     * first-frame report is made. The preload is not cancelled and the container keeps its size.
     */
    override fun restart(livePlayInfo: LiveStreamParams?, manualResolution: Boolean) {
        if (livePlayInfo == null) {
            return
        }
        val _pureRoom = pureRoom
        val _liveService = liveService
        if (_pureRoom != null && _liveService != null) {
            val room = _pureRoom
            surfaceContainer.removeAllViews()
            _liveService.stop(room)
        }
        mLivePlayEntity = null
        dataCallback = null
        surfaceView = null
        pureRoom = null
        liveService = null
        sizeUnknown = false
        anchorLeaving = false
        eventsBlocked = false
        handler?.removeCallbacksAndMessages(null)
        started = true
        // playing is set to true here before any RESUME arrives.
        playing = true
        paused = false
        stopped = false
        errored = false

        // 1. 如果SDK已经初始化，直接播放
        if (CastHostUtils.isLiveSdkInitialized()) {
            playEntityInternal(livePlayInfo, manualResolution)
        } else {
            // 2. 否则在后台初始化SDK，完成后回到主线程播放
            ThreadPlus.submitRunnable {
                CastHostUtils.initLiveSdk {
                    GlobalHandler.getMainHandler().post {
                        playEntityInternal(livePlayInfo, manualResolution)
                    }
                }
            }
        }
    }

    fun setPlayerListener(listener: LiveStateListener) {
        this.playerListener = listener
    }

    fun clearPlayerListener(listener: LiveStateListener) {
        this.playerListener = null
    }

    fun isStopped(): Boolean {
        return stopped
    }

    fun isStopRequested(): Boolean {
        return stopped
    }

    fun hasError(): Boolean {
        return errored
    }

    fun isPaused(): Boolean {
        return paused
    }

    fun isPlaying(): Boolean {
        return playing
    }

    fun isStarted(): Boolean {
        return started
    }

    fun isLiveMenuShowing(): Boolean {
        // Looks up the live menu layer by its ordinal; a missing layer or another type counts as
        // not showing.
        layerHost.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal).let {
            return it is LiveMenuLayer && it.isMenuActive()
        }
    }

    /**
     * Removes any danmaku layer and adds each missing overlay layer once. The camera label on the
     * menu is refreshed on every start.
     */
    private fun ensureLayers() {
        if (layerHost.getLayer(CastVideoLayerType.LAYER_TYPE_DANMAKU.ordinal) != null) {
            layerHost.removeLayer(CastVideoLayerType.LAYER_TYPE_DANMAKU.ordinal)
        }
        if (layerHost.getLayer(CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING.ordinal) == null) {
            layerHost.addLayer(StartingLayer())
        }
        if (layerHost.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal) == null) {
            layerHost.addLayer(LiveMenuLayer(true))
        }
        (layerHost.getLayer(CastVideoLayerType.LAYER_TYPE_LIVE_MENU.ordinal) as? LiveMenuLayer)?.apply {
            setLabel(SinkVideoPlayerControllerProxy.playInfo?.liveInfo?.targetCameraPos)
        }
        if (layerHost.getLayer(CastVideoLayerType.LAYER_TYPE_TITLE.ordinal) == null) {
            layerHost.addLayer(TitleLayer())
        }
        if (layerHost.getLayer(CastVideoLayerType.LAYER_TYPE_LOADING.ordinal) == null) {
            layerHost.addLayer(LoadingLayer())
        }
        if (layerHost.getLayer(CastVideoLayerType.LAYER_TYPE_PLAY_ERROR.ordinal) == null) {
            layerHost.addLayer(PlayErrorLayer())
        }
    }

    fun onKeyEvent(playerKeyEvent: KeyEvent) {
        val keyCode = playerKeyEvent.keyCode
        // Only the key code is forwarded to the layers.
        layerHost.dispatchKeyCodeClick(keyCode)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Resizes only when the measured size differs from the one seen at the last resize.
        if (lastMeasuredWidth != measuredWidth || lastMeasuredHeight != measuredHeight) {
            // On API 17 and below the resize is posted to run after this layout pass instead of
            // running inside it.
            if (Build.VERSION.SDK_INT <= 17) {
                post { resizeSurfaceView(videoWidth, videoHeight) }
            } else {
                resizeSurfaceView(videoWidth, videoHeight)
            }
        }
    }

    /**
     * Fits the source aspect ratio inside the measured view. For example, a 1920x1080 view with a
     * 720x1280 source gives 1920/720*1280 ≈ 3413 > 1080, so the width becomes 1080/1280*720 = 607
     * and the size is 607x1080. A 1280x720 source fills 1920x1080.
     */
    private fun resizeSurfaceView(srcWidth: Int, srcHeight: Int) {
        lastMeasuredWidth = measuredWidth
        lastMeasuredHeight = measuredHeight
        // The measured size is recorded even when the source size is unknown, so onLayout does not
        // retry until the view size changes.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return
        }
        var width = measuredWidth
        var height = measuredHeight
        // adapt playing area to Screen height
        if (width / srcWidth.toFloat() * srcHeight > height) {
            width = (height / srcHeight.toFloat() * srcWidth).toInt()
        } else {
            height = (width / srcWidth.toFloat() * srcHeight).toInt()
        }
        // Skips the layout request when the fitted size has not changed.
        if (height == surfaceHeight && width == surfaceWidth) {
            return
        }
        Logger.d(TAG, "resizeSurfaceView width=$width, height=$height")
        surfaceWidth = width
        surfaceHeight = height
        surfaceContainer.layoutParams = surfaceContainer.layoutParams.apply {
            this.width = width
            this.height = height
        }
    }

    companion object {
        private const val TAG = "CastLiveView"

        // true while the anchor is away; PREPARED, LOADING and RESUME player statuses are then ignored
        private var anchorLeaving: Boolean = false
    }
}
