/*
 * Starts the cast sink SDK inside the host app and retries start-up on a fixed schedule.
 * initBdLink checks a setting, registers a plugin info source and posts initSdk to the main
 * handler. initSdk builds a SinkConfig whose callbacks are the nested classes, then hands it to
 * SinkFacade. The SDK then drives those listeners: BdLinkInitListener sets up playback on connect
 * and reposts initSdk on disconnect, using the shared tryInitTimes counter as an index into
 * retryDelays. ServerStatusListener maintains serverStarted, which other code can read but only
 * this object writes.
 */
package com.alvabex.tv.cast.initializer

import android.text.TextUtils
import android.widget.Toast
import com.bytedance.ott.bytecast.protocol.model.PlayMessage
import com.bytedance.ott.bytecast.sink.SinkFacade as ByteCastSinkFacade
import com.bytedance.ott.common.api.spi.CastSessionCallback
import com.bytedance.ott.common.api.spi.FeatureFlags
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.JsonSource
import com.bytedance.ott.common.api.spi.ReportListener
import com.bytedance.ott.common.api.spi.StringPredicate
import com.bytedance.ott.common.api.spi.TextChannelApi
import com.bytedance.ott.common.bean.CastSDKName
import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.utils.mainHandler
import com.bytedance.ott.common.utils.runOnUIThread
import com.bytedance.ott.common_entity.CastServiceManager
import com.bytedance.ott.sink.SinkFacade
import com.bytedance.ott.sink.api.SinkJsonCallback
import com.bytedance.ott.sink.config.SinkConfig
import com.alvabex.hostcommon.proxy.utils.DebugUtils
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.hostcommon.proxy.utils.SafelyLibraryLoader
import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.alvabex.hostcommon.proxy.utils.XGBoeProxyHelper
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.bizpluginproxy.CastHostAbilityProxy
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.deviceinfo.DeviceInfoProvider
import com.alvabex.tv.cast.initializer.longconnect.LongConnectionImpl
import com.alvabex.tv.cast.initializer.network.NetworkRequester
import com.alvabex.tv.cast.initializer.playcontroller.PlayControllerImpl
import com.alvabex.tv.cast.initializer.plugin.PluginInfoProvider
import com.alvabex.tv.cast.initializer.utils.AppLogReporter
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.initializer.utils.CastSdkLogProvider
import com.alvabex.tv.cast.initializer.webcast.WebcastSinkInitializer
import com.alvabex.tv.cast.settings.CastSinkSettings
import org.json.JSONObject

object CastSdkInitializer {
    /**
     * Counts the retries already scheduled and indexes retryDelays. initBdLink resets it, and
     * BdLinkInitListener reads and advances it.
     */
    private var tryInitTimes = 0
    /**
     * Delay in milliseconds before each attempt. The first attempt runs at once, and three retries
     * follow at 3, 6 and 9 seconds after each disconnect, so at most four attempts run per
     * initBdLink call.
     */
    private var retryDelays = arrayOf<Long>(0, 3_000, 6_000, 9_000)
    var serverStarted = false
        private set
    /**
     * Created once and reused, so every scheduled attempt posts the same Runnable to mainHandler.
     */
    private val castInitRunnable by lazy {
        Runnable {
            initSdk()
        }
    }

    /**
     * When the setting is off, this reports a failed init with code -1, logs it, shows a toast
     * only in debug mode, and schedules nothing.
     */
    fun initBdLink() {
        if (!CastSinkSettings.bdLinkEnable()) {
            CastEventReporter.reportSdkResult("bytecast", "init", false, -1, "bdlink enable is false")
            CastLogger.info("BDLinkHelper", "cast plugin bdlink init, bdlink enable is false")
            if (DebugUtils.isDebugMode()) {
                mainHandler.post {
                    Toast.makeText(CastHostUtils.getHostApplication(), "bdlink enable is false", Toast.LENGTH_LONG).show()
                }
            }
            return
        }
        // Resetting here restarts the retry budget, so calling initBdLink again after all retries
        // are spent allows four more attempts.
        tryInitTimes = 0
        // Registered before the first attempt is posted, so the service is in place by the time
        // initSdk runs.
        CastServiceManager.registerService(JsonSource::class.java, PluginInfoProvider())
        mainHandler.postDelayed(castInitRunnable, retryDelays[tryInitTimes])
    }

    private fun initSdk() {
        // Without a host application nothing is initialized and no listener is registered, so no
        // retry follows from this attempt.
        val application = CastHostUtils.getHostApplication() ?: return
        val builder = SinkConfig.Builder(application)
        val deviceId = DeviceInfoProvider.getDeviceId()
        builder.setDeviceId(deviceId)
        builder.setDeviceName(DeviceInfoProvider.getCastName())
        builder.setCommonParams(DeviceInfoProvider.getDeviceInfoJson())
        builder.setCommonParamsUseListener(CommonParamsCallback())
        builder.setAppLogEvent(EventLogCallback())
        builder.setEnableDeviceInfo(true)
        builder.setUseCommonParams(false)
        builder.setNeedCheckWifi(CastSinkSettings.needCheckWifi())
        builder.setTestEnvConfig(BoeEnvCallback())
        builder.setLogLevel(DeviceInfoProvider.getAid())
        builder.setCloudEnable(CastSinkSettings.cloudEnable())
        builder.setNetwork(NetworkRequester())
        builder.setTextChannel(ToastCallback())
        builder.setLongConnection(LongConnectionImpl())
        // The listener keeps the same deviceId given to the builder so it can check, after the
        // last retry, whether the ID was empty.
        builder.setCallback(BdLinkInitListener(deviceId))
        builder.setLogger(CastSdkLogProvider)
        builder.setLibrary(NativeLibLoader())
        builder.setJmdnsEnable(CastSinkSettings.jmdnsEnable())
        builder.setSsdpEnable(CastSinkSettings.ssdpEnable())
        builder.setDnssdEnable(CastSinkSettings.dnssdEnable())
        builder.setServiceListener(ServerStatusListener())
        // Every setting above must be on the builder before build. After initialize, the SDK
        // reports back only through the callbacks set here.
        SinkFacade.initialize(builder.build())

        // This runs after initialize, so logging by the other sink facade stays on until this
        // point.
        if (CastSinkSettings.closeCastSdkLog()) {
            ByteCastSinkFacade.setLogEnabled(false)
        }
    }

    /**
     * Adds fields in place to the JSON object the SDK supplies. Feature checks become 1 or 0 in
     * player_config; for example, 4k_30fps_enable is 1 only when isCastAvailable returns true. The
     * plugin version fields come from CastPluginUtils.
     */
    class CommonParamsCallback : SinkJsonCallback {
        override fun onResult(commonParams: JSONObject) {
            commonParams.apply {
                put("support_play", true)
                put("player_config", JSONObject().apply {
                    put("4k_30fps_enable", if (CastPluginUtils.isCastAvailable()) 1 else 0)
                    put("4k_30fps_in_black", if (CastPluginUtils.isCastSupported()) 1 else 0)
                    put("support_live", true)
                    put("1080p_plus_enable", if (CastPluginUtils.isCastFeatureAltOn()) 1 else 0)
                    put("h265_enable", if (CastPluginUtils.isCastFeatureOn()) 1 else 0)
                    put("live_support_change_resolution_command", 1)
                    put("support_danmaku", false)
                })
                put("channel", HostApplicationUtils.getChannel())
                put("business_plugin_version", CastPluginUtils.getPluginVersionCode())
                put("cast_plugin_version", CastPluginUtils.getCastVersionCodeOrNegative())
                put("lebo_plugin_version", CastPluginUtils.getLelinkVersionCode())
            }
        }
    }

    /**
     * Forwards each SDK event name and its parameters unchanged to AppLogReporter.
     */
    class EventLogCallback : JsonMessageListener {
        override fun onMessage(eventName: String, params: JSONObject) {
            AppLogReporter.logEvent(eventName, params)
        }
    }

    /**
     * Maps the SDK's test environment questions onto XGBoeProxyHelper. isDebug is answered by
     * whether the host runs a test channel.
     */
    class BoeEnvCallback : FeatureFlags {
        override fun isEnabled(): Boolean {
            return XGBoeProxyHelper.isEnabled()
        }

        override fun isSupported(): Boolean {
            return XGBoeProxyHelper.isUsePPE()
        }

        override fun getLabel(): String {
            return XGBoeProxyHelper.getEnv();
        }

        override fun isDebug(): Boolean {
            return DebugUtils.isTestChannel()
        }

    }

    class ToastCallback : TextChannelApi {
        /**
         * Posts to the UI thread because a toast must be shown there. The call returns before the
         * toast appears.
         */
        override fun send(content: String) {
            runOnUIThread {
                ToastUtils.showCenterToast(CastHostUtils.getHostApplication(), content)
            }
        }

        /**
         * Opens the schema through the host on the UI thread. It returns true right away, before
         * the open has run and whatever its outcome.
         */
        override fun canSend(schema: String): Boolean {
            runOnUIThread {
                CastHostUtils.handleOpenUrl(CastHostUtils.getHostApplication(), schema)
            }
            return true
        }
    }

    class BdLinkInitListener constructor(private val deviceId: String) :
        CastSessionCallback {
        /**
         * Work after a connect runs off the main thread. The play controller is attached first.
         * DNS preloading then runs inside runSafely, so a failure there does not stop the webcast
         * init, the bridge setup and the pending actions that follow.
         */
        override fun onConnected() {
            CastLogger.info("BDLinkHelper", "cast plugin, onSuccess()")
            CastPluginUtils.runInBackground {
                SinkFacade.attachPlayController(PlayControllerImpl())
                CastPluginUtils.runSafely {
                    CastHostUtils.preloadLiveDns()
                }
                WebcastSinkInitializer.INSTANCE.init()
                CastHostAbilityProxy.initCastSinkBridge()
                CastHostUtils.executePendingActions3()
                //解析一条示例播放消息
                val text = "{\"play_info\":{\"live_info\":{\"camera_pos_info_list\":[],\"enable_seek\":false,\"from_change_camera_pos\":false,\"h265_stream_data\":\"\",\"orientation\":0,\"quality_info\":{\"support_quality_list\":[],\"target_quality_key\":\"360P\"},\"room_id\":0,\"room_start_time\":0,\"source\":\"\",\"stream_data\":\"\",\"target_camera_pos\":\"\"},\"play_config\":{\"danmaku_setting\":{\"danmaku_area\":0,\"extras\":{},\"alpha\":100.0,\"font_size\":0},\"player_type\":-1,\"ui_type\":1},\"resolution_info_list\":[{\"resolution\":\"360P\",\"show_resolution\":\"360P\",\"url\":\"http://vfx.mtime.cn/Video/2019/02/04/mp4/190204084208765161.mp4?a\\u003d1\"},{\"resolution\":\"480P\",\"show_resolution\":\"480P\",\"url\":\"http://vfx.mtime.cn/Video/2019/02/04/mp4/190204084208765161.mp4?a\\u003d1\"},{\"resolution\":\"720P\",\"show_resolution\":\"720P\",\"url\":\"http://vfx.mtime.cn/Video/2019/02/04/mp4/190204084208765161.mp4?a\\u003d1\"},{\"resolution\":\"1080P\",\"show_resolution\":\"1080P\",\"url\":\"http://vfx.mtime.cn/Video/2019/02/04/mp4/190204084208765161.mp4?a\\u003d1\"}],\"start_position\":5000,\"target_resolution\":\"360P\",\"title\":\"大爷一句话评价郭德纲\",\"video_id\":\"\",\"video_type\":0},\"action\":\"play\",\"code\":1008,\"common_params\":\"{\\\"appName\\\":\\\"投屏发送端demo\\\",\\\"aid\\\":1128,\\\"deviceId\\\":\\\"6666666\\\",\\\"sdkVersionCode\\\":1100,\\\"net_mask\\\":\\\"0.0.0.0\\\",\\\"scene_id\\\":106,\\\"log_extra\\\":{\\\"app_id\\\":\\\"1128\\\",\\\"app_name\\\":\\\"投屏发送端demo\\\",\\\"did\\\":\\\"6666666\\\",\\\"scene_id\\\":106,\\\"screencast_session_id\\\":\\\"did[6666666]t[1663742126505]\\\",\\\"screencast_type\\\":\\\"main\\\",\\\"byte_cast_version\\\":\\\"2.1.7.410-sjb\\\",\\\"plugin_version\\\":\\\"\\\",\\\"video_id\\\":\\\"\\\",\\\"xsg_only\\\":0,\\\"testccc\\\":\\\"1234\\\",\\\"sceneId\\\":\\\"432\\\"}}\",\"device_name\":\"发送端demo2\",\"ip\":\"192.168.1.102\",\"port\":38287,\"need_ack\":0,\"uuid\":\"9e96b12b-ada0-4036-b23b-bf9c0c5a2a3d\"}"
                GsonHolder.getExposeGson().fromJson(text, PlayMessage::class.java)
            }
        }

        /**
         * Code 0 means success and is reported with the current attempt index as the message. Any
         * other code is reported as a failure with both the index and the SDK message.
         */
        override fun onError(sdkName: CastSDKName, code: Int, msg: String?) {
            CastLogger.info("BDLinkHelper", "cast plugin, onResult(): sdkName: $sdkName, code: $code, msg: $msg")
            CastPluginUtils.runInBackground {
                if (code == 0) {
                    CastEventReporter.reportSdkResult(sdkName.value, "init", true, 0, tryInitTimes.toString())
                } else {
                   CastEventReporter.reportSdkResult(sdkName.value, "init", false, code, "tryInitTimes: $tryInitTimes errorMsg: $msg")
                }
            }
        }

        override fun onDisconnected() {
            CastLogger.info("BDLinkHelper", "cast plugin, onFail()")
            CastPluginUtils.runInBackground {
                // With four delays the last index is 3. For example, after the first attempt
                // tryInitTimes is 0, so the next attempt is posted with retryDelays[1] = 3000 ms.
                // Once the attempt at index 3 disconnects, no further post is made.
                if (tryInitTimes >= retryDelays.size - 1) {
                    // deviceId为空时上报初始化失败
                    if (deviceId.isEmpty()) {
                        CastEventReporter.reportAllFail("init", 12001)
                    }
                } else {
                    mainHandler.postDelayed(castInitRunnable, retryDelays[++tryInitTimes])
                }
            }
        }
    }

    /**
     * Answers the SDK's request to load a native library. A null name yields false without any
     * load being tried.
     */
    class NativeLibLoader : StringPredicate {
        override fun accepts(libraryName: String?): Boolean {
            return libraryName?.let {
                loadCastLibrary(it)
            } ?: false
        }

        private fun loadCastLibrary(libName: String): Boolean {
            // Stays empty if resolving the path throws, which sends the load to the fallback
            // below.
            var path: String = ""
            try {
                path = SafelyLibraryLoader.obtainLibraryPath("com.alvabex.tv.cast", libName)
            } catch (e: Throwable) {

            }
            var result = false
            if (!TextUtils.isEmpty(path)) {
                try {
                    // Loads by absolute path first. If that throws, or no path was found, the
                    // result of SafelyLibraryLoader.loadLibrary is returned instead.
                    System.load(path)
                    result = true
                } catch (e: Throwable) {
                    result = SafelyLibraryLoader.loadLibrary("com.alvabex.tv.cast", libName)
                }
            } else {
                result = SafelyLibraryLoader.loadLibrary("com.alvabex.tv.cast", libName)
            }
            return result
        }
    }

    /**
     * Tracks the sink server state in serverStarted.
     */
    class ServerStatusListener : ReportListener {
        override fun onReport(sdkName: String) {
            CastEventReporter.reportSdkResult(sdkName, "start_server", true)
            // Set after the report call, so the flag turns true only once reporting returns.
            serverStarted = true
        }

        override fun onReportSuccess(sdkName: String) {
            // Clears the flag without reporting anything.
            serverStarted = false
        }

        /**
         * Reports the failure with the SDK's code and extra text, and leaves serverStarted as it
         * was.
         */
        override fun onReportFailure(sdkName: String, code: Int, extra: String) {
            CastEventReporter.reportSdkResult(sdkName, "start_server", false, code, extra)
        }
    }
}
