/*
 * Builds analytics events for the TV cast sink and sends them through AppLogCompat.onEventV3,
 * covering startup stages, playback lifecycle, clarity changes, cloud binding and periodic
 * heartbeats. Most report methods fill a JSONObject and pass it to reportToAppLog, which first
 * merges the current player's log extras and a fixed set of cast fields. Timestamps from
 * SystemClock.elapsedRealtime are kept in shared mutable fields: markPlayStart, reportVideoStart,
 * markPreStart and reportAppCreated set them, and later events subtract them to produce
 * flow_interval, so these intervals are only meaningful when the marking calls run first. Many
 * methods hand the JSON building to CastPluginUtils.runInBackground after capturing time-sensitive
 * values on the caller thread. The heartbeat and env reports also try to restart the lelink
 * service process through ensureLelinkLoaded, bounded by a per-process try counter.
 */
package com.alvabex.tv.cast.biz.event

import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.mira.Mira
import com.bytedance.mira.plugin.Plugin
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common.command.CommandNames
import com.bytedance.ott.sink.SinkFacade
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat
import com.alvabex.hostcommon.proxy.utils.ActivityStack
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.hostcommon.proxy.utils.LaunchTraceProxyUtils
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.utils.LeBoHelper
import com.alvabex.tv.cast.biz.utils.WifiInfoHelper
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.CastSdkInitializer
import com.alvabex.tv.cast.initializer.deviceinfo.DeviceInfoProvider
import com.alvabex.tv.cast.initializer.longconnect.LongConnectionImpl
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.settings.CastSinkSettings
import com.ss.android.common.applog.AppLog
import com.ss.android.deviceregister.DeviceRegisterManager
import org.json.JSONObject
import java.util.Locale

object CastEventReporter {

    /**
     * Read once on first use, then reused as plugin_version by both field-adding paths.
     */
    private val pluginVersion by lazy { CastPluginUtils.getCastVersionCode() }
    /**
     * Device id plus the wall-clock time of first access; because it is lazy, every startup event
     * in one process (sdk result, app created, all fail) carries the same value, unlike
     * reportVideoStart and reportFirstFrame, which build a new id per event.
     */
    private val filterId by lazy {
        "${
            DeviceInfoProvider.getDeviceId()
        }_${System.currentTimeMillis()}"
    }

    /**
     * Keys skipped when copying the player's logExtra into an event. The copy runs after each
     * report method has filled its own fields, so without this list a logExtra value would replace
     * values such as the computed flow_interval or is_auto.
     */
    private val ignoreCommonKeys = mutableListOf("is_auto", "flow_interval", "plugin_version", "log_pb")

    /**
     * All of these timestamps use elapsedRealtime and start at 0, so an interval taken before its
     * mark is set equals the time since boot.
     */
    private var videoStartTime = 0L
    private var playStartTime = 0L

    /**
     * Set by reportAppCreated and used as the base of flow_interval in reportSdkResult.
     */
    private var sinkStartTime = 0L

    /**
     * Wall-clock time of the last reported launch, used by reportLaunchApp to drop repeats inside
     * 3000 ms.
     */
    private var lastLaunchTime = 0L

    /**
     * Counts lelink start attempts from any caller; nothing in this object resets it, so it caps
     * attempts for the life of the process. preStartTime and preFrom are written by markPreStart
     * and read once by reportFirstFrame.
     */
    private var loadLelinkTryTimes = 0
    private var preStartTime = 0L
    private var preFrom = 0

    /**
     * Subset of the start attempts that came from the heartbeat path, reported as
     * try_load_times_from_heartbeat.
     */
    private var heartbeatTryLoadTimes = 0

    fun reportSdkResult(
        sdkName: String,
        stage: String,
        isSuccess: Boolean,
        errorCode: Int = 0,
        errorMsg: String = ""
    ) {
        // Startup events are sent only when the frequent-event setting is on; otherwise the call
        // returns without work.
        if (!CastSinkSettings.frequentlyEventEnable()) {
            return
        }
        CastPluginUtils.runInBackground {
            val args = JSONObject().apply {
                put("sdk_name", sdkName)
                put("stage", stage)
                put("isSuccess", isSuccess)
                put("error_code", errorCode)
                put("error_msg", errorMsg)
                put("filter_id", filterId)
                // Measured from the app-created mark; for example, app created at 5000 ms and a
                // result at 7500 ms gives 2500. If reportAppCreated has not run, sinkStartTime is
                // still 0 and the value is the time since boot.
                put("flow_interval", SystemClock.elapsedRealtime() - sinkStartTime)
            }

            reportToAppLog("cast_sink_service_start_result", args)
        }
    }

    fun reportAppCreated() {
        if (!CastSinkSettings.frequentlyEventEnable()) {
            return
        }
        // Set before the background hand-off so later reportSdkResult calls measure from the
        // moment this call was made.
        sinkStartTime = SystemClock.elapsedRealtime()
        // Computed on the caller thread so queue delay in the background runner does not inflate
        // it.
        val duration = getAppStartDuration()
        CastPluginUtils.runInBackground {
            val params = JSONObject().apply {
                put("stage", "application_created")
                put("update_version", DeviceInfoProvider.getUpdateVersionCode())
                put("duration", duration)
                put("filter_id", filterId)
            }
            reportToAppLog("cast_sink_plugins_start_result", params)
        }
    }

    /**
     * Reports a startup stage that failed outright; sdkName defaults to "bytecast" when the caller
     * gives none.
     */
    fun reportAllFail(stage: String, errorCode: Int = 0, errorMsg: String = "", sdkName: String = "bytecast") {
        if (!CastSinkSettings.frequentlyEventEnable()) {
            return
        }
        CastPluginUtils.runInBackground {
            val params = JSONObject().apply {
                put("sdk_name", sdkName)
                put("stage", stage)
                put("error_code", errorCode)
                put("error_msg", errorMsg)
                put("filter_id", filterId)
            }
            reportToAppLog("cast_sink_all_fail", params)
        }
    }

    /**
     * Time since the launch trace's start mark: a start at 2000 ms and a call at 3200 ms give
     * 1200. A start time of 0 or less is treated as unknown and yields 0.
     */
    private fun getAppStartDuration(): Long {
        val appStartTime = LaunchTraceProxyUtils.getAppStartTime()
        if (appStartTime > 0) {
            return SystemClock.elapsedRealtime() - appStartTime
        }
        return 0
    }

    /**
     * Sent synchronously on the caller thread. flow_interval is measured from the last
     * reportVideoStart.
     */
    fun reportPlayError(
        errorCode: Int,
        internalErrorCode: Int,
        errorMsg: String,
        url: String,
        isBdLink: Boolean,
        sourceAppId: Int,
        videoType: Int,
        isLive: Boolean
    ) {
        val params = JSONObject().apply {
            put("error_code", errorCode)
            put("internal_error_code", internalErrorCode)
            put("error_msg", errorMsg)
            put("url", url)
            put("source_app_id", sourceAppId)
            // The protocol label is derived from isBdLink alone, so any non-BDLink source is
            // labelled BDDLNA.
            put("protocol", if (isBdLink) "BDLink" else "BDDLNA")
            put("player_type", if (isLive) "live_video" else "video")
            put("video_type", videoType)
            put("flow_interval", SystemClock.elapsedRealtime() - videoStartTime)
        }
        reportToAppLog("cast_sink_play_error_biz", params)
    }

    /**
     * Sent synchronously; the command name is only resolved for the debug log, while the event
     * carries the raw action code.
     */
    fun reportPlayAction(actionCode: Int, isBdLink: Boolean, sourceAppId: Int) {
        val params = JSONObject().apply {
            put("action_code", actionCode)
            put("protocol", if (isBdLink) "BDLink" else "BDDLNA")
            put("source_app_id", sourceAppId)
        }
        reportToAppLog("cast_sink_play_action_biz", params)
        CastLogger
            .log("sendPlayActionEvent", "receive play action: ${CommandNames.commandName(actionCode)}")
    }

    /**
     * Each call starts a new EnvReportThread, so repeated calls send repeated env events.
     */
    fun startEnvReport() {
        EnvReportThread().start()
    }

    /**
     * Returned as a string, so cast_process_env arrives as a nested JSON text value rather than a
     * JSON object.
     */
    private fun buildStatusParams(): String {
        val params = JSONObject().apply {
            put("cast_sdk_is_init", SinkFacade.isInitialized())
            put("cast_sdk_init_enable", CastSinkSettings.bdLinkEnable())
            put("long_connect_is_enabled", LongConnectionImpl.isLongConnectionSupported())
            put("long_connection_is_connect", LongConnectionImpl.isServiceConnected())
            put("cloud_enable", CastSinkSettings.cloudEnable())
        }

        return params.toString()
    }

    /**
     * Adds plugin and process state to the given object in place. Plugin fields are written only
     * for plugins that Mira finds, so an absent lelink plugin leaves out both
     * cast_plugin_is_installed and cast_plugin_version_code.
     */
    private fun postPluginInfo(params: JSONObject) {
        CastPluginUtils.runSafely {
            val lebo = Mira.getPlugin("com.alvabex.tv.lelink")
            val plugin = Mira.getPlugin("com.alvabex.tv.plugin")

            params.apply {
                put("cast_plugin_disable", CastFeatureFlags.isLelinkDisabled())
                if (lebo != null) {
                    put("cast_plugin_is_installed", lebo.isInstalled())
                    put("cast_plugin_version_code", lebo.mVersionCode)
                }
                if (plugin != null) {
                    put("biz_plugin_version_code", plugin.mVersionCode)
                }
                put("migrate_to_plugin_cast", true)
                put("cast_process_alive",  LeBoHelper.hasLeBoProcess())
                put("cast_process_env", buildStatusParams())
                put("server_started", CastSdkInitializer.serverStarted)
            }
        }
    }

    /**
     * Starts the lelink service only when the plugin is installed, its process is not running, and
     * fewer than loadLelinkProcessTryTimes attempts have been made. With a limit of 3, the fourth
     * qualifying call does nothing. type 1 marks a heartbeat-driven attempt, counted separately.
     */
    fun ensureLelinkLoaded(type: Int = 0) {
        val lelink: Plugin? = Mira.getPlugin("com.alvabex.tv.lelink")
        if (lelink != null && lelink.isInstalled() && !LeBoHelper.hasLeBoProcess() && loadLelinkTryTimes < CastSinkSettings.loadLelinkProcessTryTimes) {
            loadLelinkTryTimes++
            if (type == 1) {
                heartbeatTryLoadTimes++
            }
            LeBoHelper.startLelinkService()
        }
    }

    /**
     * Runs the env report on its own thread: plugin info is gathered, the event is sent, and then,
     * when both the setting and the feature flag allow it, a lelink start is tried with type 0,
     * which does not count toward the heartbeat counter.
     */
    private class EnvReportThread : ThreadPlus() {
        override fun run() {
            CastPluginUtils.runSafely {
                val params = JSONObject()
                postPluginInfo(params)
                // Sent through reportCommonEvent, so this event gets the fixed cast fields but not
                // the player's log extras.
                reportCommonEvent("cast_sink_env_biz", params)

                if (CastSinkSettings.loadLelinkProcessOpt && CastFeatureFlags.isLelinkProcessKeepAliveOpt()) {
                    ensureLelinkLoaded()
                }
            }
        }
    }

    /**
     * Common path for nearly all events: merges extras and fixed fields into params, then sends.
     * params is changed in place, so an object sent twice already holds the first call's
     * additions.
     */
    private fun reportToAppLog(eventName: String, params: JSONObject) {
        addCommonFields(params)
        AppLogCompat.onEventV3(eventName, params)
    }

    /**
     * Public entry for callers that build their own params; it adds the same fixed fields as
     * addCommonFields but skips the logExtra merge.
     */
    fun reportCommonEvent(eventName: String, params: JSONObject) {
        params.apply {
            put("cast_type", "__ott_cast__")
            put("category_name", "xg_tv_screen_cast")
            put("enter_from", "click_category")
            put("impr_type", "__screen_cast__")
            put("session_id", ImpressionHelperWrapper.instance.sessionId)
            put("plugin", "cast")
            put("plugin_version", pluginVersion)
            put("tv_device_id", AppLog.getServerDeviceId())
            put("tv_user_id", AppLog.getUserId())
        }
        AppLogCompat.onEventV3(eventName, params)
    }

    /**
     * Copies logExtra from the current play info first and writes the fixed fields afterwards, so
     * a logExtra key with the same name as a fixed field, such as session_id, is replaced by the
     * fixed value. With no play info or no event info, only the fixed fields are added.
     */
    private fun addCommonFields(params: JSONObject) {
        CastPluginUtils.runSafely {
            val playInfo = SinkVideoPlayerControllerProxy.getPlayInfo()

            playInfo?.let {
                getEventInfo(it)?.let { eventInfo ->
                    val logExtra = eventInfo.logExtra
                    if (logExtra != null) {
                        val keys = logExtra.keys()
                        if (keys != null) {
                            while (keys.hasNext()) {
                                val key = keys.next()
                                if (ignoreCommonKeys.contains(key)) {
                                    continue
                                }
                                // opt returns the raw value, so nested objects and numbers are
                                // copied as they are rather than as strings.
                                params.put(key, logExtra.opt(key))
                            }
                        }
                    }
                }
            }
        }

        params.apply {
            put("cast_type", "__ott_cast__")
            put("category_name", "xg_tv_screen_cast")
            put("enter_from", "click_category")
            put("impr_type", "__screen_cast__")
            put("session_id", ImpressionHelperWrapper.instance.sessionId)
            put("plugin", "cast")
            put("plugin_version", pluginVersion)
            put("tv_device_id", AppLog.getServerDeviceId())
            put("tv_user_id", AppLog.getUserId())
        }
    }

    /**
     * Stores a pre-start mark for reportFirstFrame; k is kept as preFrom, and 0 counts as no mark,
     * so passing 0 means pre_interval is never sent.
     */
    fun markPreStart(k: Int) {
        preStartTime = SystemClock.elapsedRealtime()
        preFrom = k
    }

    /**
     * Base time for reportPlayStart and for the interval that reportVideoStart computes.
     */
    fun markPlayStart() {
        playStartTime = SystemClock.elapsedRealtime()
    }

    /**
     * A null video info sends nothing. The same params object is sent under two event names.
     */
    fun reportPlayStart(videoInfo: VideoInfo2?, isLive: Boolean) {
        if (videoInfo == null) return
        CastPluginUtils.runInBackground {
            val params = JSONObject()

            val eventInfo = getEventInfo(videoInfo)
            // sdk_version falls back to 0 when no event info is available; byte link fields are
            // added only when the info is marked valid.
            params.put("sdk_version", eventInfo?.eventCode ?: 0)
            if (eventInfo != null && eventInfo.valid) {
                params.put("link_name", "byte")
                params.put("cast_device_id", eventInfo.deviceId)
                params.put("app_id", eventInfo.aid)
                params.put("resolution", videoInfo.targetResolution)
                params.put("scene_id", eventInfo.sceneId)
            } else {
                params.put("link_name", "public")
            }
            val liveInfo = videoInfo.liveInfo
            if (liveInfo.roomId > 0) {
                params.put("room_id", liveInfo.roomId)
            }
            // getEventInfo is called a second time here; a missing logExtra or key yields null,
            // and JSONObject.put with a null value removes the key instead of storing it.
            params.put("is_auto", getEventInfo(videoInfo)?.logExtra?.opt("is_auto"))
            params.put("cast_source", if (liveInfo.fromChangeCameraPos) "switch_video" else "normal_play")
            // Measured inside the background block, so this interval includes any wait in the
            // background runner, unlike reportVideoStart, which measures before the hand-off.
            params.put("flow_interval", SystemClock.elapsedRealtime() - playStartTime)
            params.put("player_type", if (isLive) "live_video" else "video")
            params.put("video_type", videoInfo.videoType)
            params.put("ui_type", videoInfo.playConfig.uiType)
            params.put("speed", 1.0)
            params.put("video_id", videoInfo.videoId)
            params.put("title", videoInfo.title)
            params.put("is_background", if (ActivityStack.isAppBackGround()) 1 else 0)
            params.put("start_position", videoInfo.startPosition)
            params.put("url", videoInfo.getUrlForResolution())
            val qualityInfo = liveInfo.qualityInfo.clarity
            // Uses the live clarity when it is non-empty, otherwise the target resolution; a
            // non-live video with no clarity therefore reports its resolution here.
            params.put("clarity_set", if (qualityInfo.isNullOrEmpty()) videoInfo.targetResolution else qualityInfo)

            reportToAppLog("castsdk_video_play", params)
            reportToAppLog("video_play", params)
        }
    }

    /**
     * Sets the video start mark that reportPlayError, reportFirstFrame and reportVideoOver measure
     * from, then reports the gap since markPlayStart: a play start at 4000 ms and a video start at
     * 4600 ms give 600.
     */
    fun reportVideoStart(videoInfo: VideoInfo2?, isLive: Boolean) {
        if (videoInfo == null) return
        // Stamped on the caller thread before the hand-off so the shared mark is in place for any
        // first-frame or error report that follows.
        videoStartTime = SystemClock.elapsedRealtime()
        val flowInterval = videoStartTime - playStartTime

        CastPluginUtils.runInBackground {
            val params = JSONObject()

            val eventInfo = getEventInfo(videoInfo)
            params.put("sdk_version", eventInfo?.eventCode ?: 0)
            if (eventInfo != null && eventInfo.valid) {
                params.put("link_name", "byte")
                params.put("cast_device_id", eventInfo.deviceId)
                params.put("app_id", eventInfo.aid)
                params.put("resolution", videoInfo.targetResolution)
            } else {
                params.put("link_name", "public")
            }
            val liveInfo = videoInfo.liveInfo
            if (liveInfo.roomId > 0) {
                params.put("room_id", liveInfo.roomId)
            }
            params.put("player_type", if (isLive) "live_video" else "video")
            params.put("flow_interval", flowInterval)
            params.put("video_type", videoInfo.videoType)
            params.put("ui_type", videoInfo.playConfig.uiType)
            params.put("speed", 1.0)
            params.put("video_id", videoInfo.videoId)
            params.put("title", videoInfo.title)
            params.put("is_background", if (ActivityStack.isAppBackGround()) 1 else 0)
            params.put("start_position", videoInfo.startPosition)
            params.put("url", videoInfo.getUrlForResolution())
            params.put("filter_id", "${DeviceInfoProvider.getDeviceId()}_${System.currentTimeMillis()}")
            reportToAppLog("castsdk_video_play_internal", params)
        }
    }

    /**
     * Fills the caller's params object in place. The intervals are taken and preFrom is cleared on
     * the caller thread, so a second first frame without a new markPreStart sends pre_from 0 and
     * no pre_interval.
     */
    fun reportFirstFrame(videoInfo: VideoInfo2?, isLive: Boolean, params: JSONObject) {
        if (videoInfo == null) return
        // Time from reportVideoStart to this first frame, taken before the hand-off.
        val flowInterval = SystemClock.elapsedRealtime() - videoStartTime
        val from = preFrom
        val preInterval = videoStartTime - preStartTime
        preFrom = 0

        CastPluginUtils.runInBackground {
            val eventInfo = getEventInfo(videoInfo)
            params.put("sdk_version", eventInfo?.eventCode ?: 0)
            if (eventInfo != null && eventInfo.valid) {
                params.put("link_name", "byte")
                params.put("cast_device_id", eventInfo.deviceId)
                params.put("app_id", eventInfo.aid)
                params.put("resolution", videoInfo.targetResolution)
                params.put("scene_id", eventInfo.sceneId)
            } else {
                params.put("link_name", "public")
            }
            val liveInfo = videoInfo.liveInfo
            if (liveInfo.roomId > 0) {
                params.put("room_id", liveInfo.roomId)
            }
            params.put("player_type", if (isLive) "live_video" else "video")
            params.put("flow_interval", flowInterval)
            params.put("video_type", videoInfo.videoType)
            params.put("speed", 1.0)
            params.put("video_id", videoInfo.videoId)
            params.put("title", videoInfo.title)
            params.put("is_background", if (ActivityStack.isAppBackGround()) 1 else 0)
            params.put("start_position", videoInfo.startPosition)
            params.put("url", videoInfo.getUrlForResolution())
            params.put("pre_from", from)
            params.put("filter_id", "${DeviceInfoProvider.getDeviceId()}_${System.currentTimeMillis()}")
            // A non-zero preFrom means markPreStart ran since the last first frame. It is reset
            // on the caller thread, so pre_interval is sent only once per mark. For example, a pre-start at 1000
            // ms and a video start at 1800 ms give 800.
            if (from != 0) {
                params.put("pre_interval", preInterval)
                if (DebugUtils.isDebugMode()) {
                    CastLogger
                        .log("CastLivePre", "first_frame: from:$from, pre_interval: $preInterval")
                }
            }
            reportToAppLog("castsdk_first_frame", params)
        }
    }

    /**
     * Sent synchronously, and always followed by a type 3 heartbeat, which also reports the played
     * duration.
     */
    fun reportVideoOver(playedTime: Long, playInfo: VideoInfo2?, liveStream: Boolean?, playing: Boolean?, quitReason: String) {
        // The callers' names, as the event fields name them.
        val duration = playedTime
        val videoInfo = playInfo
        val isLive = liveStream
        val isFirstFrame = playing
        val exitType = quitReason
        if (videoInfo == null) return

        val params = JSONObject()

        val eventInfo = getEventInfo(videoInfo)
        params.put("sdk_version", eventInfo?.eventCode ?: 0)
        if (eventInfo != null && eventInfo.valid) {
            params.put("link_name", "byte")
            params.put("cast_device_id", eventInfo.deviceId)
            params.put("app_id", eventInfo.aid)
            params.put("resolution", videoInfo.targetResolution)
        } else {
            params.put("link_name", "public")
        }
        val liveInfo = videoInfo.liveInfo
        if (liveInfo.roomId > 0) {
            params.put("room_id", liveInfo.roomId)
        }
        // A null live flag sends player_type as an empty string rather than leaving the key out.
        if (isLive != null) {
            params.put("player_type", if (isLive) "live_video" else "video")
        } else {
            params.put("player_type", "")
        }
        params.put("flow_interval", SystemClock.elapsedRealtime() - videoStartTime)
        // Only an explicit true counts as 1; null and false both give 0.
        params.put("is_first_frame", if (isFirstFrame == true) 1 else 0)
        params.put("video_type", videoInfo.videoType)
        params.put("ui_type", videoInfo.playConfig.uiType)
        params.put("speed", 1.0)
        params.put("video_id", videoInfo.videoId)
        params.put("title", videoInfo.title)
        params.put("is_background", if (ActivityStack.isAppBackGround()) 1 else 0)
        params.put("start_position", videoInfo.startPosition)
        params.put("duration", duration)
        params.put("url", videoInfo.getUrlForResolution())
        params.put("exit_type", exitType)
        // TextUtils.equals accepts null, so a null exit type gives 0 instead of throwing.
        params.put("is_auto", if (TextUtils.equals(exitType, "auto_quit")) 1 else 0)

        reportToAppLog("castsdk_video_over", params)
        reportToAppLog("video_over", params)

        reportHeartbeat(3)
    }

    /**
     * Sent synchronously. The resolved URL goes out twice, as resolutionUrl and as url.
     */
    fun reportLiveDowngrade(videoInfo: VideoInfo2?, settingsUse: Boolean, settingsUseExp: Boolean, reason: String) {
        if (videoInfo == null) return

        val params = JSONObject()

        val eventInfo = getEventInfo(videoInfo)
        params.put("sdk_version", eventInfo?.eventCode ?: 0)
        if (eventInfo != null && eventInfo.valid) {
            params.put("link_name", "byte")
            params.put("cast_device_id", eventInfo.deviceId)
            params.put("app_id", eventInfo.aid)
            params.put("resolution", videoInfo.targetResolution)
        } else {
            params.put("link_name", "public")
        }
        val liveInfo = videoInfo.liveInfo
        if (liveInfo.roomId > 0) {
            params.put("room_id", liveInfo.roomId)
        }
        params.put("settings_use", settingsUse)
        params.put("settings_useExp", settingsUseExp)
        params.put("reason", reason)
        params.put("orientation", videoInfo.liveInfo.orientation)
        params.put("resolutionUrl", videoInfo.getUrlForResolution())
        params.put("video_type", videoInfo.videoType)
        params.put("ui_type", videoInfo.playConfig.uiType)
        params.put("speed", 1.0)
        params.put("video_id", videoInfo.videoId)
        params.put("title", videoInfo.title)
        params.put("is_background", if (ActivityStack.isAppBackGround()) 1 else 0)
        params.put("start_position", videoInfo.startPosition)
        params.put("url", videoInfo.getUrlForResolution())

        reportToAppLog("cast_live_downgrade", params)
    }

    /**
     * did is an empty string when there is no video info or no event info; the Wi-Fi values come
     * from WifiInfoHelper using the host application.
     */
    fun reportNaturalPersonLink(isConnect: Boolean, videoInfo: VideoInfo2?) {
        CastPluginUtils.runInBackground {
            val params = JSONObject()
            params.put("tv_did", DeviceRegisterManager.getDeviceId())
            params.put("did", videoInfo?.let { getEventInfo(it)?.deviceId } ?: "")
            params.put("wifi_name", WifiInfoHelper.instance.getSsid(CastHostUtils.hostApplication))
            params.put("bssid", WifiInfoHelper.instance.getBssid(CastHostUtils.hostApplication))
            params.put("action", if (isConnect) 1 else 0) // 1连接 0断开
            params.put("time_stamp", System.currentTimeMillis())
            reportToAppLog("natural_person_link_action", params)
        }
    }

    /**
     * The cloud bind and unbind events below are sent synchronously with only the given fields
     * plus the common ones.
     */
    fun reportCloudBindShow(bindNum: Int) {
        val params = JSONObject().apply {
            put("bind_num", bindNum)
        }
        reportToAppLog("castsdk_cloud_bind_page_show", params)
    }

    fun reportCloudBindClick(bindNum: Int) {
        val params = JSONObject().apply {
            put("bind_num", bindNum)
        }
        reportToAppLog("castsdk_cloud_bind_page_click", params)
    }

    fun reportCloudUnbindShow(bindNum: Int) {
        val params = JSONObject().apply {
            put("bind_num", bindNum)
        }
        reportToAppLog("castsdk_cloud_unbind_page_show", params)
    }

    fun reportCloudUnbindClick(bindNum: Int, mobileName: String, tvOrder: Int) {
        val params = JSONObject().apply {
            put("bind_num", bindNum)
            put("mobile_name", mobileName)
            put("tv_order", tvOrder) // 解绑电视在绑定电视中的顺序
        }
        reportToAppLog("castsdk_cloud_unbind_page_click", params)
    }

    fun reportCloudUnbindResult(
        result: Boolean,
        failedReason: String,
        bindNum: Int,
        mobileName: String,
        tvOrder: Int
    ) {
        val params = JSONObject().apply {
            put("result", result)
            put("failed_reason", failedReason)
            put("bind_num", bindNum)
            put("mobile_name", mobileName)
            put("tv_order", tvOrder) // 解绑电视在绑定电视中的顺序
        }
        reportToAppLog("castsdk_cloud_unbind_result", params)
    }

    /**
     * Drops calls within 3000 ms of the last reported launch by wall-clock time. For example, a
     * launch reported at 10000 makes a call at 12000 return early, while one at 13000 is reported.
     * The mark is updated only after sending, so dropped calls do not extend the window.
     */
    fun reportLaunchApp(
        newVersion: Boolean,
        loaded: Boolean,
        protocol: String,
        commonParams: JSONObject
    ) {
        val curTime = System.currentTimeMillis()
        if (curTime - lastLaunchTime < 3000) {
            return
        }
        val params = JSONObject().apply {
            // Missing keys in commonParams fall back to 0 or an empty string; a missing scene_id
            // becomes null from opt, and put then leaves the key out.
            put("app_id", commonParams.optInt("aid", 0))
            put("app_name", commonParams.optString("appName", ""))
            put("did", commonParams.optString("deviceId", ""))
            put("protocol", protocol.lowercase(Locale.getDefault()))
            // Protocol matching ignores case: "TCast" maps to "tcl", and every other protocol maps
            // to "dlna".
            put("link_name", if (protocol.lowercase(Locale.getDefault()) == "tcast") "tcl" else "dlna")
            put("scene_id", commonParams.opt("scene_id"))
            put("brand", Build.BRAND)
            put("channel", HostApplicationUtils.getChannel())
            put("newVersion", newVersion)
            put("loaded", loaded)
        }
        reportToAppLog("cast_launch_app", params)
        lastLaunchTime = curTime
    }

    /**
     * Each trigger and success pair builds two separate objects, so the trigger event carries only
     * clarity_status while the success event adds clarity_switch, and neither object holds fields
     * added to the other by reportToAppLog.
     */
    fun reportFirstFrameReduce(
        clarityStatus: String?,
        claritySwitch: String?,
        videoInfo: VideoInfo2?
    ) {
        val triggerParams = buildPlayParams(videoInfo)
        triggerParams.put("clarity_status", clarityStatus ?: "")
        reportToAppLog("first_frame_reduce_trigger", triggerParams)

        val successParams = buildPlayParams(videoInfo)
        successParams.put("clarity_status", clarityStatus ?: "")
        successParams.put("clarity_switch", claritySwitch ?: "")
        reportToAppLog("first_frame_reduce_success", successParams)
    }

    /**
     * Same trigger and success pattern as reportFirstFrameReduce, under the auto-increase event
     * names.
     */
    fun reportFirstFrameAutoIncrease(
        clarityStatus: String?,
        claritySwitch: String?,
        videoInfo: VideoInfo2?
    ) {
        val triggerParams = buildPlayParams(videoInfo)
        triggerParams.put("clarity_status", clarityStatus ?: "")
        reportToAppLog("first_frame_reduce_auto_increase_trigger", triggerParams)

        val successParams = buildPlayParams(videoInfo)
        successParams.put("clarity_status", clarityStatus ?: "")
        successParams.put("clarity_switch", claritySwitch ?: "")
        reportToAppLog("first_frame_reduce_auto_increase_success", successParams)
    }

    /**
     * Same trigger and success pattern, for a reduction during playback rather than at first
     * frame.
     */
    fun reportVideoPlayReduce(
        clarityStatus: String?,
        claritySwitch: String?,
        videoInfo: VideoInfo2?
    ) {
        val triggerParams = buildPlayParams(videoInfo)
        triggerParams.put("clarity_status", clarityStatus ?: "")
        reportToAppLog("video_play_reduce_trigger", triggerParams)

        val successParams = buildPlayParams(videoInfo)
        successParams.put("clarity_status", clarityStatus ?: "")
        successParams.put("clarity_switch", claritySwitch ?: "")
        reportToAppLog("video_play_reduce_success", successParams)
    }

    /**
     * Sends only the shared play fields plus the common ones; clarity fields are not set.
     */
    fun reportVideoPlayReduceToast(videoInfo: VideoInfo2?) {
        val params = buildPlayParams(videoInfo)
        reportToAppLog("video_play_reduce_toast_show", params)
    }

    /**
     * Same trigger and success pattern, for a clarity increase during playback.
     */
    fun reportVideoPlayIncrease(
        clarityStatus: String?,
        claritySwitch: String?,
        videoInfo: VideoInfo2?
    ) {
        val triggerParams = buildPlayParams(videoInfo)
        triggerParams.put("clarity_status", clarityStatus ?: "")
        reportToAppLog("video_play_increase_trigger", triggerParams)

        val successParams = buildPlayParams(videoInfo)
        successParams.put("clarity_status", clarityStatus ?: "")
        successParams.put("clarity_switch", claritySwitch ?: "")
        reportToAppLog("video_play_increase_success", successParams)
    }

    /**
     * Single event with the current clarity only; reportClaritySwitch below also adds the switch
     * target.
     */
    fun reportClarityPanel(clarityStatus: String?, videoInfo: VideoInfo2?) {
        val params = buildPlayParams(videoInfo)
        params.put("clarity_status", clarityStatus ?: "")
        reportToAppLog("castsdk_clarity_control_panel", params)
    }

    fun reportClaritySwitch(clarityStatus: String?, claritySwitch: String?, videoInfo: VideoInfo2?) {
        val params = buildPlayParams(videoInfo)
        params.put("clarity_status", clarityStatus ?: "")
        params.put("clarity_switch", claritySwitch ?: "")
        reportToAppLog("castsdk_clarity_switch_success", params)
    }

    /**
     * Shared field builder for the clarity events. is_screencast is always 1; with a null video
     * info it is the only field. When event info exists, app_id and did are written whether or not
     * the info is valid, and player_type is fixed to live_video.
     */
    private fun buildPlayParams(videoInfo: VideoInfo2?): JSONObject {
        val params = JSONObject()
        params.put("is_screencast", 1)

        if (videoInfo != null) {
            getEventInfo(videoInfo)?.let {
                params.put("sdk_version", it.eventCode)
                if (it.valid) {
                    params.put("link_name", "byte")
                    params.put("cast_device_id", it.deviceId)
                    params.put("app_id", it.aid)
                    params.put("resolution", videoInfo.targetResolution)
                    params.put("scene_id", it.sceneId)
                } else {
                    params.put("link_name", "public")
                }
                params.put("app_id", it.aid)
                params.put("did", it.deviceId)
                params.put("player_type", "live_video")
            }
            // The safe call lets a null liveInfo skip room, source and orientation while the
            // remaining video fields are still written.
            videoInfo.liveInfo?.let { liveInfo ->
                if (liveInfo.roomId > 0) {
                    params.put("room_id", liveInfo.roomId)
                }
                params.put(
                    "cast_source",
                    if (liveInfo.fromChangeCameraPos) "switch_video" else "normal_play"
                )
                params.put("orientation", liveInfo.orientation)
            }
            params.put("video_type", videoInfo.videoType)
            params.put("resolutionUrl", videoInfo.getUrlForResolution())
            params.put("ui_type", videoInfo.playConfig.uiType)
            params.put("speed", 1.0)
            params.put("video_id", videoInfo.videoId)
            params.put("title", videoInfo.title)
            params.put("is_background", if (ActivityStack.isAppBackGround()) 1 else 0)
            params.put("start_position", videoInfo.startPosition)
        }
        return params
    }

    /**
     * Reports a lebo service start stage in the background. duration subtracts the launch start
     * time with no positive check, so a start time of 0 yields the time since boot.
     */
    fun reportStageResult(
        stage: String,
        stageId: Int,
        errorMsg: String = "",
        errorCode: Int = 0,
        extra: String = ""
    ) {
        CastPluginUtils.runInBackground {
            val params = JSONObject().apply {
                put("sdk_name", "lebo")
                put("stage", stage)
                put("stage_id", stageId)
                put("error_code", errorCode)
                put("error_msg", errorMsg)
                put("extra", extra)
                put("event_timestamp", SystemClock.elapsedRealtime())
                put("duration", SystemClock.elapsedRealtime() - LaunchTraceProxyUtils.getAppStartTime())
            }
            reportToAppLog("cast_sink_lebo_service_start_result", params)
        }
    }

    /**
     * Builds two events in the background: an env event for every call, and a stay-duration event
     * only when the player reports a non-negative played time. Types 1 and 2 add whether the lebo
     * process is alive; reportVideoOver sends type 3.
     */
    fun reportHeartbeat(type: Int) {
        CastPluginUtils.runInBackground {
            val params = JSONObject()
            if (type == 1 || type == 2) {
                params.put("is_lebo_process_final_alive", LeBoHelper.hasLeBoProcess())
            }
            params.apply {
                put("heartbeat_type", type)
                put("plugin", "cast")
                put("cast_heart_beat_process", "main")
                if (CastFeatureFlags.isLelinkProcessKeepAliveOpt()) {
                    // Runs before the counters are written, so try_load_times_from_heartbeat and
                    // try_load_times already include any attempt made by this heartbeat.
                    ensureLelinkLoaded(1)
                    put("lelink_process_keep_alive_enabled", true)
                    put("try_load_times_from_heartbeat", heartbeatTryLoadTimes)
                }
                put("try_load_times", loadLelinkTryTimes)
            }

            postPluginInfo(params)
            reportToAppLog("castsdk_heartbeat_sink_env_biz", params)

            val playedTime = SinkVideoPlayerControllerProxy.getPlayedTime()
            // A negative played time ends the block after the env event, so no stay-duration event
            // is sent.
            if (playedTime < 0) {
                return@runInBackground
            }
            val heartbeatParams = JSONObject().apply {
                // Played time is converted to whole seconds by integer division: 125900 ms gives
                // 125.
                put("duration", playedTime / 1000)
                put("heartbeat_type", type)
            }

            reportToAppLog("castsdk_heartbeat_stay_duration", heartbeatParams)
        }
    }

    /**
     * Sent synchronously with link and video identity only; no resolution or speed value is
     * included.
     */
    fun reportSpeedSwitch(videoInfo: VideoInfo2?) {
        if (videoInfo == null) return

        val params = JSONObject()

        val eventInfo = getEventInfo(videoInfo)
        params.put("sdk_version", eventInfo?.eventCode ?: 0)
        if (eventInfo != null && eventInfo.valid) {
            params.put("link_name", "byte")
            params.put("cast_device_id", eventInfo.deviceId)
            params.put("app_id", eventInfo.aid)
        } else {
            params.put("link_name", "public")
        }

        params.put("ui_type", videoInfo.playConfig.uiType)
        params.put("video_id", videoInfo.videoId)
        params.put("is_background", if (ActivityStack.isAppBackGround()) 1 else 0)
        params.put("url", videoInfo.getUrlForResolution())

        reportToAppLog("castsdk_switch_speed", params)
    }

    /**
     * The url is resolved for the requested resolution rather than the current one, so it reflects
     * the switch target.
     */
    fun reportResolutionSwitch(videoInfo: VideoInfo2?, changeResolution: String) {
        if (videoInfo == null) return

        val params = JSONObject()

        val eventInfo = getEventInfo(videoInfo)
        params.put("sdk_version", eventInfo?.eventCode ?: 0)
        if (eventInfo != null && eventInfo.valid) {
            params.put("link_name", "byte")
            params.put("cast_device_id", eventInfo.deviceId)
            params.put("app_id", eventInfo.aid)
        } else {
            params.put("link_name", "public")
        }

        params.put("ui_type", videoInfo.playConfig.uiType)
        params.put("video_id", videoInfo.videoId)
        params.put("is_background", if (ActivityStack.isAppBackGround()) 1 else 0)
        params.put("url", videoInfo.getUrlForResolution(changeResolution))

        reportToAppLog("castsdk_switch_resolution", params)
    }

    /**
     * Connect and disconnect events carry only sdk_version, the link name and, for valid event
     * info, the cast device and app ids, plus the common fields.
     */
    fun reportConnectLink(videoInfo: VideoInfo2?) {
        if (videoInfo == null) return

        val params = JSONObject()

        val eventInfo = getEventInfo(videoInfo)
        params.put("sdk_version", eventInfo?.eventCode ?: 0)
        if (eventInfo != null && eventInfo.valid) {
            params.put("link_name", "byte")
            params.put("cast_device_id", eventInfo.deviceId)
            params.put("app_id", eventInfo.aid)
        } else {
            params.put("link_name", "public")
        }

        reportToAppLog("castsdk_connect_screen_cast_link", params)
    }

    fun reportDisconnectLink(videoInfo: VideoInfo2?) {
        if (videoInfo == null) return

        val params = JSONObject()

        val eventInfo = getEventInfo(videoInfo)
        params.put("sdk_version", eventInfo?.eventCode ?: 0)
        if (eventInfo != null && eventInfo.valid) {
            params.put("link_name", "byte")
            params.put("cast_device_id", eventInfo.deviceId)
            params.put("app_id", eventInfo.aid)
        } else {
            params.put("link_name", "public")
        }

        reportToAppLog("castsdk_disconnect_screen_cast_link", params)
    }
}
