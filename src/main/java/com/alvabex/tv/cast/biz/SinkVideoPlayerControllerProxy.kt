/*
 * Bridges the cast sink's PlayerControl commands to the on-screen CastPlayer scene, and listens to
 * callbacks from both the video engine (IVideoPlayListener) and the live player
 * (LiveStateListener). play2 records the incoming VideoInfo2 and updates its quality trace. It
 * then either opens CastActivity or, when playback already runs in the same live/VOD mode, calls
 * startPlayback directly; attachScene binds a scene and also calls startPlayback. startPlayback
 * picks a resolution key, then starts the scene's live view with LiveStreamParams or builds a
 * PlayEntity for the media view. The state shared across these steps (currentPlayInfo,
 * currentScene, the started/loading/liveStream flags and the play-time counters) feeds the
 * over-reports sent by stop2, stopLive and video switches.
 */
package com.alvabex.tv.cast.biz

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast
import com.bytedance.ott.bytecast.sink.SinkFacade
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.bean.CastPlayResultInfo
import com.bytedance.ott.common.bean.PlayState
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.log.OttLogger
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.bytedance.ott.sink.api.PlayerControl
import com.alvabex.hostcommon.proxy.utils.ActivityStack
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.tv.cast.biz.engine.VideoEngineProvider
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.event.getCastPlayTrace
import com.alvabex.tv.cast.biz.event.getEventInfo
import com.alvabex.tv.cast.biz.event.setCastPlayTrace
import com.alvabex.tv.cast.biz.live.LiveStateListener
import com.alvabex.tv.cast.biz.live.playback.LivePlayerSupport
import com.alvabex.tv.cast.biz.live.playback.LiveStreamParams
import com.alvabex.tv.cast.biz.live.playback.ResolutionDowngrader
import com.alvabex.tv.cast.biz.live.strategy.LivePlayStrategy
import com.alvabex.tv.cast.biz.live.strategy.LiveQualityStrategy
import com.alvabex.tv.cast.biz.player.CastPlayer
import com.alvabex.tv.cast.biz.playquality.PlayQualityUtils
import com.alvabex.tv.cast.biz.pre.LivePreloader
import com.alvabex.tv.cast.biz.pre.VideoPreloader
import com.alvabex.tv.cast.biz.utils.getCastExtra
import com.alvabex.tv.cast.biz.utils.isContentTypeOne
import com.alvabex.tv.cast.biz.utils.isContentTypeTwo
import com.alvabex.tv.cast.biz.volume.VolumeController
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostAbilityProxy
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.initializer.utils.ResolutionToastHelper
import com.alvabex.tv.cast.settings.CastSinkSettings
import com.ss.android.videoshop.api.IVideoPlayListener
import com.ss.android.videoshop.api.VideoStateInquirer
import com.ss.android.videoshop.entity.PlayEntity
import com.ss.ttvideoengine.utils.Error
import kotlin.math.abs

object SinkVideoPlayerControllerProxy : IVideoPlayListener.Stub(), PlayerControl,
  LiveStateListener {
  /**
   * The video being cast, set in play2 and cleared only by stop2; play2 compares a new request
   * against it to detect a repeat of the same video.
   */
  private var currentPlayInfo: VideoInfo2? = null
  /**
   * Bound by attachScene and cleared by stop2 or stopLive; while it is null, every player command
   * here does nothing.
   */
  private var currentScene: CastPlayer? = null

  /**
   * Carries the delayed finishCast posts; play2 removes all of its callbacks, so a pending finish
   * from the previous video cannot stop the new one.
   */
  private val mainHandler: Handler = Handler(Looper.getMainLooper())

  /**
   * Set by openCastActivity or reportPlayQualityCode and cleared only by stop2; play2 reads it to
   * decide whether to reuse running playback instead of opening the activity.
   */
  @Volatile
  private var started = false
  /**
   * True from play2 or startPlayback until the first frame renders, the live player starts,
   * startPlay succeeds or an error arrives; it gates progress reads and the reported play state.
   */
  private var loading = false
  /**
   * Duration and position cache the last values read while the player was ready, and are returned
   * unchanged while it is loading.
   */
  private var lastDuration = 0L //毫秒
  private var lastPosition = 0L //毫秒
  /**
   * Set by setSource; the next getPlayState call returns LOADING once and clears it.
   */
  private var pendingLoading = false
  /**
   * playedTime sums finished play segments in ms; playStartTime is the wall-clock start of the
   * running segment, or 0 when no segment is being timed.
   */
  private var playedTime = 0L //毫秒
  private var playStartTime = 0L
  /**
   * True from play2 until finishCast runs; getPlayedTime returns -1 while it is false.
   */
  private var active = false
  private var needSeek = false
  /**
   * Both flags are read once, when the object is initialised; createLivePlayer needs both, while
   * obtainLivePlayer returns an already cached livePlayer with only useLivePlayer set.
   */
  private val useLivePlayer: Boolean = CastFeatureFlags.isCastUseLivePlayer()
  private val useLiveVideoType = CastFeatureFlags.isCastUseLivePlayerExp()
  /**
   * Null until openCastActivity decides the mode; true means the live player is used. stop2 resets
   * it to null, stopLive keeps it.
   */
  private var liveStream: Boolean? = null
  /**
   * play3 fills these from a preload; play2 keeps livePlayer only when
   * LivePreloader.isSamePlayInfo matches, and always clears prePlayInfo.
   */
  private var prePlayInfo: VideoInfo2? = null
  private var livePlayer: LiveStreamParams? = null
  /**
   * Written by finishCast and sent with every video-over report.
   */
  var quitReason = "unknown_quit"
  val instance get() = this

  /**
   * Registers this object for both engine and live callbacks on the scene, then starts playback
   * with an empty key, so the info's targetResolution and startPosition are used.
   */
  fun attachScene(scene: CastPlayer?) {
    CastEventReporter.reportConnectLink(currentPlayInfo)
    CastEventReporter.reportNaturalPersonLink(true, currentPlayInfo)
    currentScene = scene
    scene?.addPlayListener(this, this)
    startPlayback(key = "")
  }

  /**
   * Full teardown. The over-report sends seconds, so 95400 ms of play is reported as 95.
   */
  fun stop2() {
    CastEventReporter.reportDisconnectLink(currentPlayInfo)
    // Closes the running segment first so that time still being played is counted in the report.
    accumulatePlayTime()
    CastEventReporter.reportVideoOver(
      playedTime = playedTime / 1000,
      playInfo = currentPlayInfo,
      liveStream = liveStream,
      playing = currentScene?.isPlaying(),
      quitReason = quitReason,
    )
    CastEventReporter.reportNaturalPersonLink(false, currentPlayInfo)
    currentScene?.removePlayListener(this, this)
    currentScene = null
    lastPosition = 0L
    started = false
    loading = false
    pendingLoading = false
    needSeek = false
    liveStream = null
    currentPlayInfo = null
    playedTime = 0L
    playStartTime = 0L
  }

  /**
   * Same teardown as stop2, but keeps started, liveStream and currentPlayInfo, so a later play2
   * still sees the last video and mode.
   */
  fun stopLive() {
    CastEventReporter.reportDisconnectLink(currentPlayInfo)
    accumulatePlayTime()
    CastEventReporter.reportVideoOver(
      playedTime = playedTime / 1000,
      playInfo = currentPlayInfo,
      liveStream = liveStream,
      playing = currentScene?.isPlaying(),
      quitReason = quitReason,
    )
    CastEventReporter.reportNaturalPersonLink(false, currentPlayInfo)
    currentScene?.removePlayListener(this, this)
    currentScene = null
    lastPosition = 0L
    loading = false
    pendingLoading = false
    needSeek = false
    playedTime = 0L
    playStartTime = 0L
  }

  fun setNeedSeek(need: Boolean) {
    needSeek = need
  }

  fun setSourceUrl(url: String?) {
    currentScene?.setUrl(url)
  }

  /**
   * Works only for a started live stream with a live view, and returns false otherwise. With no
   * quality list it passes null to switchQuality. Otherwise it prefers the downgraded key and
   * falls back to the requested one; if no entry matches that key, null is passed.
   */
  fun tryPlayStream(resSdkKey: String?): Boolean {
    var key = resSdkKey
    val liveView = currentScene?.getLiveView() ?: return false
    if (!started || liveStream != true) return false
    val qualityInfo = currentPlayInfo?.liveInfo?.qualityInfo
    if (qualityInfo == null || qualityInfo.supportQualityList.isEmpty()) {
      return liveView.switchQuality(null, true)
    }
    val downgradedKey = ResolutionDowngrader.selectDowngradedSdkKey(
      qualityInfo.supportQualityList,
      key
    )
    key = downgradedKey ?: key
    val targetQuality = qualityInfo.supportQualityList
      .firstOrNull { it.sdkKey == key }
    return liveView.switchQuality(targetQuality, true)
  }


  override fun seekTo(pos: Long) = currentScene?.seekTo(pos) ?: Unit
  override fun setSpeed(speed: Float) = currentScene?.setVolume(speed) ?: Unit
  /**
   * pendingLoading is consumed here, and accumulatePlayTime and getPlayedTime also call this
   * method, so either of them can consume it. With no scene the state is STOP.
   */
  override fun getPlayState(): PlayState {
    if (pendingLoading) {
      pendingLoading = false
      return PlayState.LOADING
    }
    val state = currentScene?.queryPlayState(loading, started)
    if (state != null) return state
    return PlayState.STOP
  }

  /**
   * Preloads ahead of play2. Only a live video (videoType 2) with enabled params goes through
   * LivePreloader and stashes livePlayer and prePlayInfo for play2 to reuse; everything else goes
   * to VideoPreloader.
   */
  override fun play3(dev: Device2?, playInfo: VideoInfo2, scene: Int) {
    val liveInfo = createLivePlayer(playInfo)
    if (playInfo.videoType == 2 && liveInfo != null && liveInfo.enabled) {
      LivePreloader.preResolveDns(playInfo.getUrlForResolution(), playInfo.liveInfo.roomId)
      livePlayer = liveInfo
      prePlayInfo = playInfo
      LivePreloader.preload(liveInfo, scene)
    } else {
      VideoPreloader.preload(playInfo, scene)
    }
  }

  fun play2(playInfo: VideoInfo2) = play2(playInfo, null)

  override fun play2(playInfo: VideoInfo2, device: Device2?) {
    // Drops any delayed finishCast still queued from the previous video.
    mainHandler.removeCallbacksAndMessages(null)
    active = true
    ResolutionToastHelper.clearResolutionChanged()
    needSeek = false
    val trace = playInfo.getCastPlayTrace()
    if (trace != null) {
      PlayQualityUtils.report(trace)
    }
    // Relies on VideoInfo2 equality; in mirror mode a request is never treated as a repeat.
    val isSameVideo = playInfo == currentPlayInfo && !CastPluginUtils.isMirrorMode()
    playInfo.getCastPlayTrace()?.let {
      val newTrace = PlayQualityUtils.markStart(it, isSameVideo)
      PlayQualityUtils.report(newTrace)
      playInfo.setCastPlayTrace(newTrace)
    }
    // A repeat only brings the activity back or resumes a paused media view: no state is reset and
    // no play-start report is sent.
    if (isSameVideo) {
      //相同 playInfo 只检测是否暂停
      if (ActivityStack.isAppBackGround()) {
        openCastActivity()
      } else {
        if (currentScene?.getMediaView()?.isPaused == true) {
          currentScene?.getMediaView()?.play()
        }
      }
      OttLogger.e("SinkVideoPlayerControllerProxy", "play() return")
      return
    }
    CastEventReporter.markPlayStart()
    // Reports the previous video as over before currentPlayInfo is overwritten.
    if (currentPlayInfo != null && currentPlayInfo != playInfo) {
      accumulatePlayTime()
      CastEventReporter.reportVideoOver(
        playedTime = playedTime / 1000,
        playInfo = currentPlayInfo,
        liveStream = liveStream,
        playing = currentScene?.isPlaying(),
        quitReason = quitReason,
      )
    }
    currentPlayInfo = playInfo
    lastDuration = 0L
    lastPosition = 0L
    //低条件复用 livePlayer
    if (!LivePreloader.isSamePlayInfo(prePlayInfo, playInfo)) {
      livePlayer = null
    }
    prePlayInfo = null

    loading = true
    var play = false
    // Not started: the activity is opened. Started, and the current mode equals what
    // obtainLivePlayer now yields for the new info: playback is reused. Otherwise the activity is
    // opened again. Example: previous live (liveStream true), new VOD, obtainLivePlayer returns
    // null, so false differs from true and the activity reopens.
    if (!started) {
      playInfo.getCastPlayTrace()?.let {
        PlayQualityUtils.update(it, isStarted = false, isConsistent = false, isLive = false)
          .also { newTrace ->
            PlayQualityUtils.report(newTrace)
            playInfo.setCastPlayTrace(newTrace)
          }
      }
    } else if (liveStream != null && liveStream == (obtainLivePlayer(key = "")?.enabled == true)) {
      play = true
      if (ActivityStack.isAppBackGround()) {
        openCastActivity()
      }
      playInfo.getCastPlayTrace()?.let {
        PlayQualityUtils.update(
          it,
          isStarted = true,
          isConsistent = true,
          isLive = liveStream == true
        ).also { newTrace ->
          PlayQualityUtils.report(newTrace)
          playInfo.setCastPlayTrace(newTrace)
        }
      }
    } else {
      playInfo.getCastPlayTrace()?.let {
        PlayQualityUtils.update(
          it,
          isStarted = true,
          isConsistent = false,
          isLive = liveStream == true
        ).also { newTrace ->
          PlayQualityUtils.report(newTrace)
          playInfo.setCastPlayTrace(newTrace)
        }
      }
    }
    // openCastActivity sets liveStream synchronously, so the play-start report below already
    // carries the mode chosen for this video.
    if (!play) {
      openCastActivity()
    } else {
      // With castDuplicatePlayOpt and no scene yet, playback is left to attachScene, which starts it
      // once the scene is bound.
      if (CastSinkSettings.castDuplicatePlayOpt) {
        if (currentScene != null) {
          startPlayback(key = "")
        }
      } else {
        startPlayback(key = "")
      }
    }

    CastEventReporter.reportPlayStart(playInfo, liveStream == true)
    // Tells the host that casting started, passing the extra data only for the second content
    // type.
    if (isContentTypeOne() || isContentTypeTwo()) {
      CastPluginUtils.runSafely {
        if (isContentTypeOne()) {
          CastHostAbilityProxy.notifyCastStart(1)
        } else if (isContentTypeTwo()) {
          CastHostAbilityProxy.notifyCastStart(
            2,
            getCastExtra()
          )
        }
      }
    }
  }

  /**
   * Builds live params only for videoType 2 with both flags on, keyed by targetResolution or an
   * empty key.
   */
  private fun createLivePlayer(playInfo: VideoInfo2): LiveStreamParams? {
    if (playInfo.videoType == 2 && useLivePlayer && useLiveVideoType) {
      return LivePlayerSupport.createPlayerInfo(
        playInfo,
        playInfo.targetResolution ?: ""
      )
    }
    return null
  }

  /**
   * Creates livePlayer lazily from the key, where an empty key means targetResolution, and
   * otherwise returns the cached one even if it was built for another key. setSource clears the
   * cache first so that a new resolution is used.
   */
  private fun obtainLivePlayer(key: String): LiveStreamParams? {
    var liveInfo: LiveStreamParams? = null
    if (useLivePlayer && currentPlayInfo != null && currentPlayInfo!!.videoType == 2) {
      if (livePlayer == null && useLiveVideoType) {
        val playInfo = currentPlayInfo
        var result = key
        if (result.isEmpty()) {
          result = currentPlayInfo?.targetResolution ?: ""
        }
        livePlayer = LivePlayerSupport.createPlayerInfo(playInfo, result)
      }
      liveInfo = livePlayer
    } else {
      CastLogger.log(
        "useLivePlayer",
        "use video player settings: $useLivePlayer, $useLiveVideoType videoType: ${currentPlayInfo?.videoType}"
      )
    }
    return liveInfo
  }

  private fun startPlayback(key: String) {
    currentPlayInfo?.let {
      // Marks the trace as a switch when a key is given, and records code -1 on it before the
      // attempt.
      it.getCastPlayTrace()?.let { it1 ->
        val newTrace = PlayQualityUtils.fail(PlayQualityUtils.markSwitch(it1, key != ""), -1)
        PlayQualityUtils.report(newTrace)
        it.setCastPlayTrace(newTrace)
      }
    }
    loading = true

    // A resolution switch continues from the media view's current position; an empty key restarts
    // from the info's startPosition. Example: switching at 42000 ms resumes at 42000.
    var start = currentScene?.getMediaView()?.currentPosition ?: 0
    var curKey = key
    if (TextUtils.isEmpty(curKey)) {
      curKey = currentPlayInfo?.targetResolution ?: ""
      start = currentPlayInfo?.startPosition?.toInt() ?: 0
    }
    // With no resolution at all, a failure is reported and the cast ends with "error_quit".
    if (TextUtils.isEmpty(curKey)) {
      currentPlayInfo?.getCastPlayTrace()?.let {
        PlayQualityUtils.reportFail(it, -50001)
      }
      finishCast("error_quit")
      return
    }

    val liveView = currentScene?.getLiveView()
    if (liveView != null) {
      val liveInfo = obtainLivePlayer(curKey)
      if (liveInfo != null && liveInfo.enabled) {
        // Stops any running stream before starting the new params, so a switch restarts the live
        // view.
        liveView.stopLive(false)
        liveView.startLive(liveInfo)
        currentPlayInfo?.getCastPlayTrace()?.let {
          PlayQualityUtils.markLive(it, true).also { newTrace ->
            PlayQualityUtils.report(newTrace)
            currentPlayInfo?.setCastPlayTrace(newTrace)
          }
        }

        // Tells the sender whether the live stream supports seeking, on a background thread when
        // enableCastStartOpt is on. Both branches then return, skipping the VOD path.
        if (CastSinkSettings.enableCastStartOpt) {
          CastPluginUtils.runInBackground {
            val supportSeek = currentPlayInfo != null &&
              currentPlayInfo!!.liveInfo != null &&
              currentPlayInfo!!.liveInfo.isSeekEnabled
            val resultInfo = CastPlayResultInfo().apply {
              this.liveSupportSeek = supportSeek
              this.code = 0
            }
            SinkFacade.setDeviceInfo(resultInfo)
          }
        } else {
          val supportSeek = currentPlayInfo != null &&
            currentPlayInfo!!.liveInfo != null &&
            currentPlayInfo!!.liveInfo.isSeekEnabled
          val resultInfo = CastPlayResultInfo().apply {
            this.liveSupportSeek = supportSeek
            this.code = 0
          }
          SinkFacade.setDeviceInfo(resultInfo)
        }
        return
      }
      // 未走直播播放器且 MediaView 不可用时记录错误
      if (currentScene?.getMediaView() == null) {
        currentPlayInfo?.getCastPlayTrace()?.let {
          PlayQualityUtils.reportFail(it, -50002)
        }
      }
    }

    // If no resolution entry matches the key, the method ends without starting playback and
    // loading stays true.
    val resInfo = currentPlayInfo?.resolutionInfoList?.firstOrNull { it.resolution == curKey }
    if (resInfo != null) {
      val url = resInfo.url
      if (TextUtils.isEmpty(url)) {
        currentPlayInfo?.getCastPlayTrace()?.let {
          PlayQualityUtils.reportFail(it, -50003)
        }
        return
      }

      // Stored so that a later empty-key start reuses this resolution.
      currentPlayInfo?.targetResolution = curKey
      val entity = CastPlayHelper.createPlayEntity()
      entity.videoUrl = url
      entity.startPosition = start.toLong()
      val bundle = entity.bundle ?: Bundle()
      bundle.putString("title", currentPlayInfo?.title)
      val uiType = currentPlayInfo?.playConfig?.uiType ?: 1
      bundle.putInt("ui_type", uiType)
      // Type 2 is used for supported devices playing an m3u8 stream; otherwise the configured type
      // is used, or -1.
      val playerType = if (LivePlayerSupport.isSupportedDevice()
        && LivePlayerSupport.isM3u8Stream(currentPlayInfo)) {
        2
      } else {
        currentPlayInfo?.playConfig?.playerType ?: -1
      }
      bundle.putInt("player_type", playerType)
      // The media view is released whenever the player type changes, and on every start with type
      // 2.
      currentScene?.getMediaView()?.let { mediaView ->
        val oldType = mediaView.playEntity?.bundle?.getInt("player_type") ?: -1
        val newType = bundle.getInt("player_type")
        if (oldType != newType) {
          // 切换播放器类型时需要释放旧的播放器
          mediaView.release()
        } else if (newType == 2) {
          mediaView.release()
        }
      }
      val eventInfo = currentPlayInfo?.let { getEventInfo(it) }
      val aid = eventInfo?.aid ?: 0
      val sceneId = eventInfo?.sceneId ?: 0
      bundle.putInt("is_cast_live", 1)
      bundle.putInt("source_app_id", aid)
      bundle.putInt("scene_id", sceneId)
      val castProtocal = currentPlayInfo?.let { getEventInfo(it) }?.castUrl ?: ""
      bundle.putString("cast_protocal", castProtocal)
      entity.bundle = bundle
      entity.tag = "cast"
      // subTag is set only when both ids are positive, e.g. aid 12 and scene 3 give "12_3".
      if (aid > 0 && sceneId > 0) {
        CastPluginUtils.runSafely {
          entity.subTag = "${aid}_$sceneId"
        }
      }
      if (currentScene?.getMediaView() != null) {
        currentPlayInfo?.getCastPlayTrace()?.let {
          PlayQualityUtils.markLive(it, false).also { newTrace ->
            PlayQualityUtils.report(newTrace)
            currentPlayInfo?.setCastPlayTrace(newTrace)
          }
        }
      } else {
        currentPlayInfo?.getCastPlayTrace()?.let {
          PlayQualityUtils.reportFail(it, -50004)
        }
        // With castDuplicatePlayOpt and no scene, the start is left to attachScene, which calls
        // startPlayback again.
        if (CastSinkSettings.castDuplicatePlayOpt && currentScene == null) return
      }
      // On failure the fragment's first-frame state is reset.
      val isSuccess = CastPlayHelper.startPlay(currentScene?.getMediaView(), entity, currentPlayInfo)
      if (!isSuccess) {
        val scene = currentScene
        if (scene is CastSceneFragment) {
          scene.resetFirstFrame()
        }
      }
      //设置片源后第一时间回传是否支持拖动
      if (CastSinkSettings.enableCastStartOpt) {
        CastPluginUtils.runInBackground {
          val resultInfo = CastPlayResultInfo().apply {
            this.liveSupportSeek = false
            this.code = 0
          }
          SinkFacade.setDeviceInfo(resultInfo)
        }
      } else {
        val resultInfo = CastPlayResultInfo().apply {
          this.liveSupportSeek = false
          this.code = 0
        }
        SinkFacade.setDeviceInfo(resultInfo)
      }
      if (CastPluginUtils.isMirrorMode() && currentScene is CastSceneFragment) {
      }
      // A successful startPlay clears loading at once; otherwise onRenderStart or onError clears
      // it.
      if (isSuccess) {
        loading = false
        CastLogger.warn("SinkVideoPlayerControllerProxy", "start play stop loading by video player")
      }
    }
  }

  /**
   * quitReason is written only when the stop actually runs, so with a delay a newer reason can be
   * overwritten; play2 cancels pending delayed stops.
   */
  private fun finishCast(quitReason: String) {
    if (CastSinkSettings.castDelayFinishView > 0) {
      mainHandler.postDelayed({
        this@SinkVideoPlayerControllerProxy.quitReason = quitReason
        currentScene?.stop()
        active = false
      }, CastSinkSettings.castDelayFinishView.toLong())
    } else {
      this.quitReason = quitReason
      currentScene?.stop()
      active = false
    }
  }

  /**
   * Marks playback as started in VOD mode and stores the code on the trace without reporting it.
   */
  fun reportPlayQualityCode(code: Int) {
    started = true
    liveStream = false
    currentPlayInfo?.let {
      it.getCastPlayTrace()?.let { it1 ->
        it.setCastPlayTrace(PlayQualityUtils.fail(it1, code))
      }
    }
  }

  /**
   * Sets started and fixes liveStream before launching, so callers can read the mode right after
   * it returns.
   */
  @Synchronized
  private fun openCastActivity() {
    started = true
    val livePlayer = obtainLivePlayer(key = "")
    liveStream = livePlayer?.enabled ?: false
    // 直播视频未使用直播播放器时上报降级原因
    if (currentPlayInfo?.videoType == 2 && (livePlayer == null || !livePlayer.enabled)) {
      // Reasons are checked in order: missing stream data first, then closed settings, else the
      // params were null or disabled.
      val reason = when {
        currentPlayInfo?.liveInfo?.streamData.isNullOrEmpty() -> "INPUT_DATA_NULL"
        !useLivePlayer || !useLiveVideoType -> "SETTINGS_CLOSED"
        else -> "RESULT_STREAM_NULL"
      }
      CastEventReporter.reportLiveDowngrade(currentPlayInfo, useLivePlayer, useLiveVideoType, reason)
      CastLogger.log(
        "useLivePlayer",
        "userLivePlayer: ${GsonHolder.getExposeGson().toJson(livePlayer)}"
      )
      CastLogger.log(
        "useLivePlayer",
        "LivePlayEntity: ${GsonHolder.getExposeGson().toJson(this@SinkVideoPlayerControllerProxy.livePlayer)}"
      )
      CastLogger.log(
        "useLivePlayer",
        "playInfo: ${GsonHolder.getExposeGson().toJson(currentPlayInfo)}"
      )
      // Test builds also show the downgrade reason as a toast.
      if (DebugUtils.isTestChannel()) {
        val reasonText = when {
          currentPlayInfo?.liveInfo?.streamData.isNullOrEmpty() -> "input_data_null"
          !useLivePlayer || !useLiveVideoType -> "settings_closed"
          else -> "result_stream_null"
        }
        Toast.makeText(
          CastHostUtils.getHostApplication().getApplicationContext(),
          "降级到点播: $reasonText",
          Toast.LENGTH_LONG
        ).show()
      }
    }
    val intent = Intent(CastHostUtils.getHostApplication(), CastActivity::class.java).apply {
      // Tells the activity 1 for live-player playback and 0 for VOD.
      putExtra("play_type_key", if (livePlayer != null && livePlayer.enabled) {
        1
      } else {
        0
      })
      // An already running CastActivity is brought forward rather than stacked again. NEW_TASK:
      // the intent is started from the application context.
      addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    CastHostUtils.getHostApplication().startActivity(intent)
  }

  // A scene's pause() sends command 208 (pauseLive) and its resume() 207 (resumeLive).
  override fun resume() = currentScene?.resume() ?: Unit

  override fun pause() = currentScene?.pause() ?: Unit

  override fun start() {
    VolumeController.obtain(CastHostUtils.getHostApplication())?.increaseVolume()
  }

  override fun reset() {
    VolumeController.obtain(CastHostUtils.getHostApplication())?.decreaseVolume()
  }

  /**
   * Progress is read only when the scene says it is readable given the loading flag; with no scene
   * it is never read.
   */
  private fun isPlayerReady(): Boolean = currentScene?.canReadProgress(loading) ?: false

  fun getPlayInfo(): VideoInfo2? = currentPlayInfo
  @get:JvmName("playInfo") val playInfo get() = currentPlayInfo

  override fun getPlaybackInfo(): ResolutionInfo? = currentScene?.getSourceInfo(currentPlayInfo)

  /**
   * While the player is not ready, the last cached duration is returned, 0 after a new video.
   */
  override fun getDuration(): Long {
    if (isPlayerReady()) {
      lastDuration = currentScene?.getDuration() ?: 0L
    }
    return lastDuration
  }

  /**
   * Clears livePlayer so that obtainLivePlayer rebuilds it for the new resolution, and flags one
   * LOADING report.
   */
  override fun setSource(resolution: String) {
    livePlayer = null
    pendingLoading = true
    if (CastPluginUtils.isMirrorMode()) {
      LiveQualityStrategy.saveManualAdjustTime()
    }
    startPlayback(key = resolution)
    CastEventReporter.reportResolutionSwitch(currentPlayInfo, resolution)
  }

  /**
   * Maps a percentage to the device scale, rounding half up. With max 15, 50% gives 7.5+0.5=8.0,
   * so 8; 33% gives 4.95+0.5=5.45, so 5. 0 and 100 map exactly.
   */
  override fun setVolume(volumePercentage: Int) {
    val volumeController = VolumeController.obtain(CastHostUtils.getHostApplication())
    if (volumeController != null) {
      when (volumePercentage) {
        100 -> volumeController.setVolume(volumeController.getMaxVolume())
        0 -> volumeController.setVolume(0)
        else -> volumeController.setVolume((volumePercentage * 1.0 / 100 * volumeController.getMaxVolume() + 0.5).toInt())
      }
    }
  }

  override fun release() = seekTo(0)

  override fun setDanmakuSetting(danmakuSetting: DanmakuSetting) {
    currentPlayInfo?.playConfig?.danmakuSetting = danmakuSetting
    currentScene?.setDanmakuSetting(danmakuSetting)
  }

  /**
   * Same caching as getDuration; lastPosition is also what onEngineInitPlay compares against.
   */
  override fun getCurrentPosition(): Long {
    if (isPlayerReady()) {
      lastPosition = currentScene?.getCurrentPosition() ?: 0L
    }
    return lastPosition
  }

  /**
   * Timers are cleared immediately, even when finishCast delays the actual stop.
   */
  override fun stop() {
    finishCast("mobile_quit")
    playedTime = 0L
    playStartTime = 0L
  }

  override fun onEngineInitPlay(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?) {
    super.onEngineInitPlay(videoStateInquirer, playEntity)
    // lastPosition holds the last position read in getCurrentPosition, so this compares
    // the engine's start point with where playback last was. It seeks only when needSeek is set,
    // that position is positive and the gap is over 2000 ms. For example, an engine at 0 with a
    // saved 30000 starts at 30000, but a saved 1500 is left alone.
    val diff =
      abs((videoStateInquirer?.getCurrentPosition() ?: 0) - lastPosition)
    if (needSeek && lastPosition > 0 && diff > 2000) {
      playEntity?.setStartPosition(lastPosition)
      needSeek = false
    }
  }

  override fun onRenderStart(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?) {
    super.onRenderStart(videoStateInquirer, playEntity)
    CastLogger.warn("SinkVideoPlayerControllerProxy", "start play stop loading by video player")
    loading = false
    ResolutionToastHelper.showResolutionChangeToast()
  }

  /**
   * The engine's size is applied to the layout only when both dimensions are positive.
   */
  override fun onPrepared(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?) {
    super.onPrepared(videoStateInquirer, playEntity)
    val engine = VideoEngineProvider.getCurrentEngine(CastHostUtils.getHostApplication())
    if (engine != null) {
      val width = engine.getVideoWidth()
      val height = engine.getVideoHeight()
      if (height > 0 && width > 0) {
        currentScene?.getMediaView()?.getLayerHostMediaLayout()?.setVideoSize(width, height)
      }
    }
  }

  /**
   * uiType 3 restarts the media view when it completes; any other type ends the cast with
   * "auto_quit".
   */
  override fun onVideoCompleted(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?) {
    super.onVideoCompleted(videoStateInquirer, playEntity)
    if (getPlayInfo()?.playConfig?.uiType == 3) {
      currentScene?.getMediaView()?.play()
    } else {
      finishCast("auto_quit")
    }
  }

  /**
   * Each play callback opens a new timed segment and reports PLAYING to the sink.
   */
  override fun onVideoPlay(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?) {
    super.onVideoPlay(videoStateInquirer, playEntity)
    startPlayTimer()
    SinkFacade.setPlayState(PlayState.PLAYING)
  }

  /**
   * Closes the running segment before reporting PAUSED.
   */
  override fun onVideoPause(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?) {
    super.onVideoPause(videoStateInquirer, playEntity)
    accumulatePlayTime()
    SinkFacade.setPlayState(PlayState.PAUSED)
  }

  /**
   * Clears the loading flags and reports the error; the cast itself is not ended here.
   */
  override fun onError(videoStateInquirer: VideoStateInquirer?, playEntity: PlayEntity?, error: Error?) {
    super.onError(videoStateInquirer, playEntity, error)
    loading = false
    pendingLoading = false
    CastLogger.warn("SinkVideoPlayerControllerProxy", "play error by video player")
    needSeek = false
    val code = error?.code ?: -1
    val internalCode = error?.internalCode ?: -1
    val description = error?.description ?: " "
    val url = playEntity?.getVideoUrl() ?: ""
    val eventInfo = currentPlayInfo?.let { getEventInfo(it) }
    val validInfo = eventInfo != null && eventInfo.isValid
    val aid = eventInfo?.aid ?: 0
    CastEventReporter.reportPlayError(code, internalCode, description, url, validInfo, aid, currentPlayInfo?.videoType ?: 0, false)
  }

  /**
   * Live playback starting clears loading and opens a timed segment.
   */
  override fun onLiveStart() {
    CastLogger.warn("SinkVideoPlayerControllerProxy", "start play stop loading by live player")
    loading = false
    startPlayTimer()
  }

  /**
   * The end of a live stream ends the cast with "auto_quit".
   */
  override fun onLiveStop() {
    finishCast("auto_quit")
  }

  /**
   * Reports with the URL taken from the current info, not from the url argument.
   */
  override fun onLiveUpdate(errorMsg: String, url: String) {
    loading = false
    pendingLoading = false
    CastLogger.warn("SinkVideoPlayerControllerProxy", "play error by live player")
    needSeek = false
    val liveUrl = currentPlayInfo?.getUrlForResolution() ?: ""
    val eventInfo = currentPlayInfo?.let { getEventInfo(it) }
    val validInfo = eventInfo != null && eventInfo.isValid
    val aid = eventInfo?.aid ?: 0
    CastEventReporter.reportPlayError(-1, -1, errorMsg, liveUrl, validInfo, aid, currentPlayInfo?.videoType ?: 0, true)
  }

  /**
   * Adds the open segment only while timing and not STOP. Example: start at 1000, now 6000, so
   * 5000 ms is added. When the state is STOP, the segment is neither added nor cleared.
   */
  fun accumulatePlayTime() {
    if (playStartTime > 0 && getPlayState() != PlayState.STOP) {
      playedTime += System.currentTimeMillis() - playStartTime
      playStartTime = 0L
    }
  }

  fun startPlayTimer() {
    playStartTime = System.currentTimeMillis()
  }

  /**
   * 含实时增量的播放时长，未激活或已停止时返回 -1
   */
  fun getPlayedTime(): Long {
    // Includes the still-running segment, so the value grows while playing without waiting for a
    // pause.
    if (!active || getPlayState() == PlayState.STOP) return -1L
    return if (playStartTime <= 0) playedTime
    else playedTime + (System.currentTimeMillis() - playStartTime)
  }

  fun pausePlayTimer() {
    accumulatePlayTime()
  }

  /**
   * A segment restarts only when the scene reports PLAYING.
   */
  fun resumePlayTimer() {
    if (getPlayState() == PlayState.PLAYING) {
      startPlayTimer()
    }
  }
}
