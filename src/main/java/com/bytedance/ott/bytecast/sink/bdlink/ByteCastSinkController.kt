/*
 * Drives the sink side of casting through the ByteCastSink singleton: it initializes the SDK from
 * a SinkConfig, runs the receiving server, forwards incoming play, seek, volume and speed
 * callbacks to a SinkDispatcher, and reports each action to a SinkEventReporter. initSdk must run
 * first. The SDK's bind callback then reaches onSdkReady, which registers this object as the SDK's
 * listeners, starts the server and registers the command processors. Incoming JSON goes through
 * CommandDispatcher, and outgoing commands go through sendToDevice, which checks Wi-Fi, the
 * target, a rate limiter and the subnet before sending.
 */
package com.bytedance.ott.bytecast.sink.bdlink

import android.content.Context
import android.text.TextUtils
import com.zaltatro.cast.common.api.IActionListener
import com.zaltatro.cast.common.api.IBindSdkInfoListener
import com.zaltatro.cast.common.api.IBrowseDataListener
import com.zaltatro.cast.common.api.ILogger
import com.zaltatro.cast.common.api.IReverseControl
import com.zaltatro.cast.common.api.ISendResultListener
import com.zaltatro.cast.common.api.IServerListener
import com.zaltatro.cast.common.sink.CastInfo
import com.zaltatro.cast.common.sink.IMessageListener
import com.zaltatro.cast.common.sink.ServerInfo
import com.zaltatro.cast.common.sink.ServiceInfo
import com.bytedance.ott.bytecast.core.api.DeviceListener
import com.bytedance.ott.bytecast.core.api.SendCallback
import com.bytedance.ott.bytecast.core.command.BaseCommand
import com.bytedance.ott.bytecast.core.command.CastResultCommand
import com.bytedance.ott.bytecast.core.command.MessageCommand
import com.bytedance.ott.bytecast.core.command.OutCommand
import com.bytedance.ott.bytecast.core.command.PlayCommand
import com.bytedance.ott.bytecast.core.command.PlayInfoCommand
import com.bytedance.ott.bytecast.core.command.ResponseCommand
import com.bytedance.ott.bytecast.sink.bdlink.processor.ActionProcessor
import com.bytedance.ott.bytecast.core.utils.MessageLimiter
import com.bytedance.ott.bytecast.core.utils.toDevice
import com.bytedance.ott.bytecast.sink.internal.SinkController
import com.bytedance.ott.bytecast.sink.internal.SinkDispatcher
import com.bytedance.ott.bytecast.sink.bdlink.processor.DeviceInfoProcessor
import com.bytedance.ott.bytecast.sink.bdlink.processor.MessageProcessor
import com.bytedance.ott.bytecast.sink.bdlink.processor.OutCommandProcessor
import com.bytedance.ott.bytecast.sink.bdlink.processor.ReportProcessor
import com.bytedance.ott.bytecast.sink.bdlink.processor.SchemaProcessor
import com.bytedance.ott.bytecast.sink.bdlink.processor.SeekProcessor
import com.bytedance.ott.bytecast.sink.bdlink.processor.SetSourceProcessor
import com.bytedance.ott.bytecast.sink.bdlink.processor.StopProcessor
import com.bytedance.ott.bytecast.sink.bdlink.processor.VolumeProcessor
import com.bytedance.ott.bytecast.sink.config.SinkConfig
import com.bytedance.ott.bytecast.sink.event.SinkEventReporter
import com.bytedance.ott.bytecast.sink.heartbeat.HeartBeatManager
import com.bytedance.ott.bytecast.sink.sp.ByteCastSinkSpOperation as SinkPrefs
import com.bytedance.ott.bytecast.sink.stub.SinkStub
import com.bytedance.ott.bytecast.sink.util.AidExtractor.getAid as deviceAidOf
import com.bytedance.ott.common.api.spi.Device
import com.bytedance.ott.common.api.spi.EventCallback
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.StatusCallback
import com.bytedance.ott.common.bean.CastPlayResultInfo
import com.bytedance.ott.common.bean.DefaultDevice
import com.bytedance.ott.common.bean.PlayState
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo
import com.bytedance.ott.common.command2.CommandDispatcher
import com.bytedance.ott.common.gson.GsonUtils
import com.bytedance.ott.common.log.Logger2
import com.bytedance.ott.common.log.OttLogger
import com.bytedance.ott.common.lifecycle.LifecycleListener
import com.bytedance.ott.common.lifecycle.NetWorkStateReceiver
import com.bytedance.ott.common.utils.NetUtils
import com.bytedance.ott.common.utils.isHttpUrl
import com.bytedance.ott.common.utils.safeRun
import com.ss.cast.sink.api.ByteCastSink
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

/**
 * One instance serves as the SDK's action, browse, reverse-control, server and message listener
 * and also as the SinkController handed to the processors. Processors and callbacks therefore
 * share the same playback fields, which they read through getDevice, getCastInfo and getConfig.
 */
class ByteCastSinkController : IActionListener, IBrowseDataListener, IReverseControl, IServerListener,
    IMessageListener, SinkController, LifecycleListener {

    /**
     * Receives every forwarded player action. Each forwarding call is skipped while this is null,
     * so setPlayController has to run before a cast arrives for playback to happen.
     */
    private var playController: SinkDispatcher? = null
    /**
     * The video built or parsed by the latest onSetUrlSuccess. onPlay hands it to the dispatcher
     * only while playStatus is 1.
     */
    private var playInfo: VideoInfo? = null
    private var castInfo: CastInfo? = null
    /**
     * Despite its name, this holds the last ResolutionInfo sent to the source.
     * reportPlayInfoIfChanged compares against it so only changes are sent, and both release and
     * resetPlaybackState clear it.
     */
    private var playCommand: ResolutionInfo? = null
    /**
     * The source of the current cast, taken from a JSON play command. An http URL cast leaves it
     * null, so replies addressed to getDevice then fail the validity check in sendToDevice with
     * code 2000.
     */
    private var device: Device? = null
    // 0: idle, 1: url ready, 2: playing or paused
    private var playStatus: Int = 0
    private var context: Context? = null
    private var config: SinkConfig? = null
    /**
     * Each initSdk resets this to false, so the first bind success runs the full setup in
     * onSdkReady and later successes only restart the server.
     */
    @Volatile
    private var initStarted = false
    private var eventController: SinkEventReporter? = null
    /**
     * True between onStart and onStop for service id 2. reconnectSource reads it, and onStart sets
     * it, under the pendingActions lock.
     */
    private var serverStarted: Boolean = false
    /**
     * Records that LOADING was already logged, so getPlayState logs one LOADING and one PLAYING
     * per load instead of one line per poll.
     */
    private var loading: Boolean = false
    // 1: initializing, 2: initialized, 3: not initialized
    @Volatile
    private var sdkState: Int = 3
    private var deviceName: String = ""
    private val listeners = CopyOnWriteArrayList<DeviceListener>()
    private val deviceListeners = CopyOnWriteArrayList<Device>()
    /**
     * Shared parameter object. It is filled from the config, topped up by applyCommonParams and
     * refreshed by applyNetworkParams, then sent as every outgoing command's extraParams and as
     * the browse data.
     */
    private var commonParams = JSONObject()
    /**
     * A message counts against the limit from accept until release. release is called in the send
     * result callbacks and when the subnet check fails, so the limit counts messages in flight.
     */
    private val messageLimiter = MessageLimiter()
    /**
     * Ensures the network listener is added once, even though initSdk can run again after a
     * failure.
     */
    private val loadingGuard = AtomicBoolean(false)
    /**
     * Only the BDLink callbacks change state: success leads to onSdkReady and failure fails the
     * init. The LeLink callbacks only report the outcome.
     */
    private val bindListener = object : IBindSdkInfoListener {
        override fun onByteCastSuccess() {
            OttLogger.logger.error(TAG, "bdlink init success")
            onSdkReady()
            eventController?.reportBind(protocol = "BDLink")
        }

        override fun onByteCastFail(p0: Int, p1: String?, p2: Exception?) {
            OttLogger.logger.info(TAG, "bdlink init failed, $p0 $p1")
            // The SDK's code and message are folded into the text, and 1000 is the code passed to
            // the host's init callback.
            onInitFailed(1000, "$p0 $p1")
            eventController?.reportBind(p0, p1 ?: "", "BDLink")
        }

        override fun onLelinkFail(p0: Int, p1: String?, p2: Exception?) {
            OttLogger.logger.info(TAG, "lelink init failed, $p0 $p1")
            eventController?.reportBind(p0, p1 ?: "", "LeLink")
        }

        override fun onLelinkSuccess() {
            OttLogger.logger.error(TAG, "lelink init success")
            eventController?.reportBind(protocol = "LeLink")
        }

    }
    /**
     * Work held back until the server starts. All access synchronizes on the list itself.
     */
    private val pendingActions = arrayListOf<PendingAction>()

    /**
     * Proceeds only from sdkState 3; a call while initializing or initialized returns at once. A
     * validation failure reports 1001, and any thrown error reports 1002 and resets the state to
     * 3. Otherwise the options are set, the state becomes 1 and bindSdk is called, with the result
     * arriving later through bindListener. The config is stored before validation, so onPrepare
     * later retries with that same config.
     */
    @Synchronized
    fun initSdk(config: SinkConfig) {
        try {
            if (sdkState == 2) {
                OttLogger.logger.debug(TAG, "sdk has init")
                return
            }
            if (sdkState == 1) {
                OttLogger.logger.debug(TAG, "sdk is initializing")
                return
            }
            this.config = config
            if (null != this.config) {
                commonParams = this.config!!.commonParams
            }
            // Runs before validation and before the SDK is bound, so debug logging already covers
            // this init attempt.
            updateDebugMode()
            eventController = SinkEventReporter(this)
            validateConfig(config).let {
                if (!TextUtils.isEmpty(it)) {
                    onInitFailed(1001, it)
                    eventController?.reportInit(1001, it)
                    return
                }
            }
            initStarted = false
            NetWorkStateReceiver.init(this.config?.context)
            registerNetworkListener()
            // enabled protocols
            ByteCastSink.getInstance().setOption(10009, buildServiceList())
            // The bind listener is registered before bindSdk so the bind result can reach
            // onSdkReady or onInitFailed.
            ByteCastSink.getInstance().setOption(10000, bindListener)
            ByteCastSink.getInstance().setOption(10033, this.config?.autoConnect ?: false)
            ByteCastSink.getInstance().setOption(10057, this.config?.enableSsdp ?: false)
            ByteCastSink.getInstance().setOption(10059, this.config?.enableJmdns ?: false)
            "jmdns: ${this.config?.enableJmdns ?: false} ssdp: ${this.config?.enableSsdp ?: false}"
            ByteCastSink.getInstance().setOption(100060, this.config?.libraryLoader)
            // When the host supplies a logger, the SDK's own log lines also reach it through
            // ByteCastLogger.
            this.config?.logger?.let {
                ByteCastSink.getInstance().setLogger(ByteCastLogger(it))
            }
            // Set just before bindSdk, so a repeated initSdk returns instead of binding a second
            // time.
            sdkState = 1
            // The aid passed here comes from commonParams, which validateConfig has required to be
            // nonzero.
            ByteCastSink.getInstance().bindSdk(config.context, config.deviceId, getAid().toString(), "", null)
            eventController?.reportInit()
        } catch (e: Throwable) {
            onInitFailed(1002, e.toString())
            sdkState = 3
            OttLogger.logger.info(TAG, "init exception：$e")
            eventController?.reportInit(1002, e.toString())
        }
    }

    fun setSdkOption(option: Boolean) {
        ByteCastSink.getInstance().setOption(10058, option)
    }

    private fun registerNetworkListener() {
        if (loadingGuard.get()) {
            return
        }
        // The compareAndSet alone decides, so even two racing callers add the listener only once.
        if (loadingGuard.compareAndSet(false, true)) {
            NetWorkStateReceiver.addListener(this)
        }
    }

    /**
     * Joins the enabled protocol names with commas. For example, BDLink enabled with BDDLNA
     * disabled gives "BDLink". When neither is enabled, or config is null, it gives the default
     * "BDLink,BDDLNA".
     */
    private fun buildServiceList(): String {
        val services = mutableListOf<String>()
        config?.apply {
            if (isBdLinkEnabled) {
                services.add("BDLink")
            }
            if (isBdDlnaEnabled) {
                services.add("BDDLNA")
            }
        }
        if (services.isEmpty()) {
            services.addAll(defaultServices)
        }
        return services.joinToString(",")
    }

    /**
     * Debug logging is enabled when the test config says debug or a host logger is given, and
     * nothing here turns it off.
     */
    private fun updateDebugMode() {
        if (config?.testEnvConfig?.isDebug != true && config?.logger == null) {
            return
        }
        OttLogger.logger.enableDebugLog()
        ByteCastSink.getInstance().setDebugMode(true)
    }

    /**
     * The first success after initSdk completes setup and reports code 0 to the host. Further
     * successes only restart the server, without the Wi-Fi check.
     */
    @Synchronized
    private fun onSdkReady() {
        if (!initStarted) {
            initStarted = true
            onSdkInitSuccess()
            config?.let {
                it.castConfig?.onInit(0, "")
            }
        } else {
            startServer(false)
        }
    }

    /**
     * Reports the failure through castConfig and returns the state to 3, so a later onPrepare or
     * initSdk can try again.
     */
    @Synchronized
    private fun onInitFailed(ec: Int, msg: String) {
        OttLogger.logger.info(TAG, "sdk init failed, $msg")
        config?.let {
            it.castConfig?.onInit(ec, msg)
        }
        sdkState = 3
    }

    /**
     * Returns without changes when config is null. deviceName and context are set before
     * startServer because it checks both. Every SDK listener is set before the server is
     * requested.
     */
    private fun onSdkInitSuccess() {
        val config = config ?: return
        sdkState = 2
        OttLogger.logger.error(TAG, "sdk init success")
        deviceName = config.deviceName
        context = config.context?.applicationContext
        commonParams = config.commonParams
        // Host-supplied keys are applied first, and the network keys are then overwritten on top
        // of them.
        applyCommonParams(config)
        applyNetworkParams()
        ByteCastSink.getInstance().setActionListener(this)
        ByteCastSink.getInstance().setBrowseDataListener(this)
        ByteCastSink.getInstance().setReverseControl(this)
        ByteCastSink.getInstance().setMessageListener(this)
        ByteCastSink.getInstance().setServerListener(this)
        startServer(true)
        HeartBeatManager.onSinkInternal(this)
        SinkStub.acceptCore(this)
        config.context?.let {
            SinkPrefs.initialize(it)
        }
        // Runs on each full init and registers new processor instances with CommandDispatcher
        // every time.
        registerProcessors()

    }

    val isSdkInitialized: Boolean
        get() = sdkState == 2

    /**
     * Fills only missing keys, so host values win. For example, an existing deviceId is kept, and
     * a missing sdkVersionCode becomes 1100.
     */
    private fun applyCommonParams(config: SinkConfig) {
        with(commonParams) {
            if (!has("deviceId")) {
                put("deviceId", config.deviceId)
            }
            if (!has("sdkVersionCode")) {
                put("sdkVersionCode", getVersionCode())
            }
        }
    }

    /**
     * Commands parsed in onMessage and those built in dispatchOutCommand reach these processors
     * through CommandDispatcher.
     */
    private fun registerProcessors() {
        CommandDispatcher.register(ReportProcessor(this))
        CommandDispatcher.register(VolumeProcessor(this))
        CommandDispatcher.register(SetSourceProcessor(this))
        CommandDispatcher.register(ActionProcessor(this))
        CommandDispatcher.register(SchemaProcessor(this))
        CommandDispatcher.register(OutCommandProcessor(this))
        CommandDispatcher.register(MessageProcessor(this))
        CommandDispatcher.register(SeekProcessor(this))
        CommandDispatcher.register(DeviceInfoProcessor(this))
        CommandDispatcher.register(StopProcessor(this))
    }

    /**
     * Requires an initialized SDK and a non-empty deviceName. With checkWifi it also requires
     * Wi-Fi unless config.isWifiOnly is false; a null config or a null flag counts as Wi-Fi only.
     * It always stops the running server first, so each call restarts it.
     */
    private fun startServer(checkWifi: Boolean) {
        if (!isSdkInitialized) {
            OttLogger.logger.info(TAG, "can not execute startServer, sdk is not init")
            return
        }
        if (checkWifi && config?.isWifiOnly != false && !NetUtils.isWifi(context)) {
            OttLogger.logger.info(TAG, "can not execute startServer, net state is not wifi")
            return
        }
        if (TextUtils.isEmpty(deviceName)) {
            OttLogger.logger.info(TAG, "can not execute startServer, deviceName is required")
            return
        }
        stopServer()
        OttLogger.logger.error(TAG, "============= startServer")
        ByteCastSink.getInstance().startServer(deviceName)
    }

    private fun stopServer() {
        if (!isSdkInitialized) {
            OttLogger.logger.info(TAG, "can not execute stopServer, sdk is not init")
            return
        }
        OttLogger.logger.error(TAG, "============= stopServer")
        ByteCastSink.getInstance().stopServer()
    }

    /**
     * Replaces the dispatcher; actions already forwarded to the previous one are not moved.
     */
    fun setPlayController(pc: SinkDispatcher) {
        playController = pc
    }

    /**
     * Sends command 1003 to ip:port. onStart sets serverStarted and drains the queue inside the
     * same lock, so the command is either sent now or queued and run at start. A queued command
     * has no deadline.
     */
    fun reconnectSource(ip: String, port: Int) {
        val defaultDevice = DefaultDevice(ip, port, "")
        OttLogger.logger.info(TAG, "reconnectSource() serverStarted: $serverStarted, defaultDevice: $defaultDevice")
        synchronized(pendingActions) {
            if (serverStarted) {
                sendToDevice(BaseCommand(1003), defaultDevice)
            } else {
                // runs once the server has started
                addPendingAction(PendingAction(block = {
                    safeRun {
                        sendToDevice(BaseCommand(1003), defaultDevice)
                    }
                }))
            }
        }
    }

    private fun addPendingAction(action: PendingAction) {
        synchronized(pendingActions) {
            pendingActions.add(action)
        }
    }

    /**
     * Queued actions are dropped, not run, when service 2 stops.
     */
    private fun clearPendingActions() {
        synchronized(pendingActions) {
            pendingActions.clear()
        }
    }

    /**
     * Callers already hold the lock, and re-entering it is allowed. Each action runs at most once
     * because the list is cleared afterwards. For example, an action with ddl equal to now minus 1
     * is skipped, while one with ddl -1 runs.
     */
    private fun executePendingActions() {
        OttLogger.logger.verbose(TAG, "executePendingActions() pendingActions size: ${pendingActions.size}")
        synchronized(pendingActions) {
            val now = System.currentTimeMillis()
            pendingActions.forEach sign@{
                if (it.ddl > 0 && it.ddl < now) {
                    return@sign
                }
                it.block?.invoke()
            }
            pendingActions.clear()
        }
    }

    /**
     * ddl is a deadline in epoch milliseconds compared with System.currentTimeMillis(); zero or a
     * negative value means no deadline.
     */
    data class PendingAction(val block: (() -> Unit)?, val ddl: Long = -1)

    /**
     * Checks run in order and return the first failing message; an empty result means the config
     * is valid. A missing aid reads as 0 through optInt and fails.
     */
    private fun validateConfig(config: SinkConfig): String = when {
        config.context == null -> "context params is required"
        TextUtils.isEmpty(config.deviceName) -> "deviceName params is required"
        config.commonParams.optInt("aid", 0) == 0 -> "aid params is required"
        else -> ""
    }

    /**
     * Like the other control callbacks, this forwards to the dispatcher and then reports the
     * current URL (empty when none) together with the source's aid.
     */
    override fun onSeek(msec: Long, force: Int) {
        playController?.seek(msec)
        eventController?.reportPlayAction(castInfo?.url ?: "", 1005, getDeviceAid())
    }

    override fun onVolume(volume: Int) {
        playController?.setVolume(volume)
        eventController?.reportPlayAction(castInfo?.url ?: "", 1008, getDeviceAid())
    }

    override fun onAddVolume() {
        playController?.addVolume()
        eventController?.reportPlayAction(castInfo?.url ?: "", 1006, getDeviceAid())
    }

    override fun onSubVolume() {
        playController?.subVolume()
        eventController?.reportPlayAction(castInfo?.url ?: "", 1007, getDeviceAid())
    }

    override fun onSpeed(speed: Float) {
        playController?.setSpeed(speed)
        eventController?.reportPlayAction(castInfo?.url ?: "", 1009, getDeviceAid())
    }

    /**
     * Every new URL first clears the previous cast, and playStatus starts at 0. The http branch
     * and the JSON branch both move it to 1, so the next onPlay starts this video.
     */
    override fun onSetUrlSuccess(castInfo: CastInfo?) {
        resetPlaybackState()
        playStatus = 0
        this.castInfo = castInfo
        val url = castInfo?.url
        // With an empty URL nothing is dispatched and playStatus stays 0, so a later onPlay does
        // not start playback.
        if (TextUtils.isEmpty(url)) {
            OttLogger.logger.info(TAG, "onSetUrlSuccess url is null")
            eventController?.reportPlayAction(url ?: "", 2000, getDeviceAid(), 1000)
        } else if (isHttpUrl(url)) {
            playInfo = VideoInfo.create(
                url ?: "",
                castInfo?.mediaTitle ?: "",
                castInfo?.startPosition ?: 0L
            )
            playInfo?.let {
                playController?.dispatch(null, it, 2)
            }
            device = null
            playStatus = 1
            eventController?.reportPlayAction(url ?: "", 2000, getDeviceAid())
            logLongMessage("set url success isHttpUrl url: $url")
        } else {
            logLongMessage("set url success url: $url")
            // a non-http url carries a json play command
            val playCommand = try {
                GsonUtils.instance.fromJson(url, PlayCommand::class.java)
            } catch (e: Throwable) {
                OttLogger.logger.info(TAG, "onSetUrlSuccess url parse error:$e")
                eventController?.reportPlayAction(url ?: "", 2000, getDeviceAid(), 1002)
                return
            }
            val info = playCommand.playInfo
            if (info == null) {
                OttLogger.logger.info(TAG, "onSetUrlSuccess playInfo is null")
                eventController?.reportPlayAction(url ?: "", 2000, getDeviceAid(), 1001)
                return
            }
            playController?.dispatch(null, info, 2)
            playInfo = info
            // Keeping the sender lets later replies, such as resolution updates, be addressed back
            // to it.
            device = playCommand.toDevice()
            playStatus = 1
            eventController?.reportPlayAction(url ?: "", 2000, getDeviceAid())
        }
        // Seeds the resolution with the started video's value, so reportPlayInfoIfChanged sends
        // only when the player's resolution differs from it.
        playCommand = playInfo?.toResolutionInfo()
    }

    /**
     * Splits text into chunks of 3072 characters. For example, 7000 characters are logged as 3072,
     * 3072 and then the remaining 856.
     */
    private fun logLongMessage(message: String) {
        if (message.length <= 3072) {
            OttLogger.logger.error(TAG, message)
        } else {
            var str = message
            while (str.length > 3072) {
                val logMsg = str.substring(0, 3072)
                str = str.substring(3072)
                OttLogger.logger.error(TAG, logMsg)
            }
            OttLogger.logger.error(TAG, str)
        }
    }

    override fun onPause() {
        playController?.pause()
        eventController?.reportPlayAction(castInfo?.url ?: "", 1002, getDeviceAid())
    }

    /**
     * With status 1 the video from onSetUrlSuccess starts, and with status 2 playback resumes.
     * With status 0 nothing plays or is reported.
     */
    override fun onPlay(speed: Float) {
        when (playStatus) {
            1 -> {
                playInfo?.let {
                    OttLogger.logger.error(TAG, "play, device: $device, playerController: $playController")
                    playController?.play(it, device)
                }
                eventController?.reportPlayAction(castInfo?.url ?: "", 1000, getDeviceAid())
            }
            2 -> {
                OttLogger.logger.info(TAG, "resumePlay")
                playController?.resume()
                eventController?.reportPlayAction(castInfo?.url ?: "", 1001, getDeviceAid())
            }
        }
        // Set to 2 in every case, including from 0, so each later onPlay resumes rather than
        // restarts.
        playStatus = 2
    }

    /**
     * The report runs before the reset because it reads castInfo.url, which the reset clears.
     */
    override fun onStop() {
        eventController?.reportPlayAction(castInfo?.url ?: "", 1003, getDeviceAid())
        playController?.stop()
        resetPlaybackState()
    }

    /**
     * The raw text is parsed into a BaseCommand to route it, and both the parsed command and the
     * raw text go to CommandDispatcher.
     */
    override fun onMessage(info: ServiceInfo?, message: String?) {
        if (TextUtils.isEmpty(message)) {
            OttLogger.logger.info(TAG, "getMessage params message is empty, can not execute getMessage")
            return
        }
        message?.let {
            safeRun {
                val baseCommand = GsonUtils.instance.fromJson(it, BaseCommand::class.java)
                val result = CommandDispatcher.accept(baseCommand, it)
                OttLogger.logger.verbose(TAG, "getMessage execute result is $result, message：$message")
            }
        }
    }

    /**
     * Each call also checks for a resolution change, so updates reach the source as often as the
     * duration is asked for.
     */
    override fun getDuration(): Long {
        reportPlayInfoIfChanged()
        return playController?.duration ?: 0
    }

    /**
     * Sends nothing when the player has no resolution or it equals the last one sent. With no
     * current device, sendToDevice fails with code 2000, but the new resolution is still recorded.
     */
    private fun reportPlayInfoIfChanged() {
        playController?.getResolution()?.run {
            if (this != playCommand) {
                playCommand = this
                sendToDevice(PlayInfoCommand().apply {
                    message = playCommand
                }, getDevice())
            }
        }
    }

    /**
     * The player state maps to a DLNA transport-state name, with COMPLETED reported as STOPPED and
     * a null state as NO_MEDIA_PRESENT. For example, polls returning LOADING, LOADING, PLAYING,
     * PLAYING log only the first LOADING and the first PLAYING.
     */
    override fun getPlayState(): String {
        val state = when (playController?.playState) {
            PlayState.LOADING -> "LOADING"
            PlayState.PLAYING -> "PLAYING"
            PlayState.STOP -> "STOPPED"
            PlayState.PAUSED -> "PAUSED_PLAYBACK"
            PlayState.COMPLETE -> "COMPLETED"
            else -> "NO_MEDIA_PRESENT"
        }
        // a completed playback is reported as stopped
        val value = if (state != "COMPLETED") state else "STOPPED"
        if (value == "LOADING") {
            if (!loading) {
                loading = true
                OttLogger.logger.error(TAG, "send PlayState $value")
            }
        } else if (value == "PLAYING") {
            if (loading) {
                loading = false
                OttLogger.logger.error(TAG, "send PlayState $value")
            }
        } else {
            OttLogger.logger.error(TAG, "send PlayState $value")
        }
        return value
    }

    /**
     * Leaves playStatus alone, so each caller sets it as needed.
     */
    private fun resetPlaybackState() {
        device = null
        playInfo = null
        playCommand = null
        castInfo = null
    }

    override fun getCurrentPosition(): Long {
        return playController?.currentPosition ?: 0
    }

    override fun getDispatcher(): SinkDispatcher? {
        return playController
    }

    override fun getEvents(): SinkEventReporter? {
        return eventController
    }

    override fun getCastInfo(): CastInfo? {
        return castInfo
    }

    override fun getCastState(): SinkConfig? {
        return config
    }

    // The source now casting.
    override fun getMessage(): Device? {
        return device
    }

    /**
     * Forgets the resolution last reported to the source, so the one played after a switch is
     * reported even when it equals an earlier one.
     */
    fun release() {
        playCommand = null
    }

    /**
     * Checks run in order: Wi-Fi (2001), a valid device (2000), a BDLink device (2003), the rate
     * limit (1000) and the subnet (2002). A send failure reports 1001 to the callback, and any
     * thrown error reports 1002.
     */
    override fun sendToDevice(msg: BaseCommand, device: Device?, checkWifi: Boolean, cb: SendCallback?) {
        try {
            // Same rule as startServer: Wi-Fi is needed unless isWifiOnly is explicitly false.
            if (checkWifi && config?.isWifiOnly != false && !NetUtils.isWifi(context)) {
                OttLogger.logger.info(TAG, "wifi not open, can not execute sendMessage")
                cb?.onFailure(device, 2001, "wifi not open, can not execute sendMessage")
                eventController?.reportSend(msg.cmd ?: 0, getAid(), deviceAidOf(device), 2001, "wifi not open, can not execute sendMessage")
                return
            }
            if (device != null && device.isValid()) {
                if (!device.isBdLink) {
                    OttLogger.logger.info(TAG, "device is not bdlink, can not execute sendMessage")
                    cb?.onFailure(device, 2003, "device is not bdlink, can not execute sendMessage")
                    eventController?.reportSend(msg.cmd ?: 0, getAid(), deviceAidOf(device), 2003, "device is not bdlink, can not execute sendMessage")
                } else {
                    // Refreshes net_mask before commonParams is copied into the payload and read
                    // for the subnet check.
                    applyNetworkParams()
                    // When the SDK has no BDLink service info, the send stops here without calling
                    // the callback or reporting.
                    val serviceInfo = ByteCastSink.getInstance().getServiceInfo("BDLink") ?: return
                    // Mutates the caller's command object, stamping the sink's own address, name
                    // and parameters on it before serializing.
                    msg.apply {
                        this.ip = serviceInfo.ip
                        this.port = serviceInfo.port
                        this.deviceName = this@ByteCastSinkController.deviceName
                        this.extraParams = commonParams.toString()
                    }
                    val to = ServiceInfo().apply {
                        ip = device.getIp()
                        port = device.getPort()
                        protocols = "BDLink"
                    }
                    val messageStr = GsonUtils.instance.toJson(msg)
                    val limitMessage = MessageLimiter.Message(messageStr)
                    if (!messageLimiter.accept(limitMessage)) {
                        OttLogger.logger.info(TAG, "not send message numbers over max numbers")
                        cb?.onFailure(device, 1000, "not send message numbers over max numbers")
                        eventController?.reportSend(msg.cmd ?: 0, getAid(), deviceAidOf(device), 1000, "not send message numbers over max numbers")
                        return
                    }

                    // The check runs only when both masks are non-empty and convert to a nonzero
                    // value; otherwise the message is sent without it.
                    val sourceNetMask = device.getExtraParams().optString("net_mask")
                    val sinkNetMask = commonParams.optString("net_mask")
                    OttLogger.logger.verbose(TAG, "ip1:${serviceInfo.ip} netMask:$sinkNetMask, ip2:${device.getIp()} netMask:$sourceNetMask")
                    // both ends must be in the same subnet when both net masks are known
                    if (!TextUtils.isEmpty(sourceNetMask) && !TextUtils.isEmpty(sinkNetMask)
                        && NetUtils.stringIp2IntIp(sinkNetMask) != 0
                        && NetUtils.stringIp2IntIp(sourceNetMask) != 0
                        && !NetUtils.isInSameLan(serviceInfo.ip, sinkNetMask, device.getIp(), sourceNetMask)
                    ) {
                        val tip = "not in same lan, ip1:${serviceInfo.ip} netMask:$sinkNetMask, ip2:${device.getIp()} netMask:$sourceNetMask"
                        OttLogger.logger.debug(TAG, tip)
                        cb?.onFailure(device, 2002, tip)
                        // This message was accepted by the limiter above, so it is released before
                        // returning.
                        messageLimiter.release(limitMessage)
                        eventController?.reportSend(msg.cmd ?: 0, getAid(), deviceAidOf(device), 2002, tip)
                        return
                    }

                    // Both result callbacks release the limiter slot. The callback receives 1001
                    // on failure, while the report carries the SDK's own code.
                    ByteCastSink.getInstance().send(to, messageStr, object : ISendResultListener {
                        override fun onSuccess() {
                            cb?.onSuccess(device)
                            messageLimiter.release(limitMessage)
                            OttLogger.logger.verbose(TAG, "sendMessage success, message is $messageStr")
                            eventController?.reportSendResult(msg.cmd ?: 0, getAid(), deviceAidOf(device))
                        }

                        override fun onFailure(p0: Int, p1: String?) {
                            cb?.onFailure(device, 1001, p1 ?: "")
                            messageLimiter.release(limitMessage)
                            OttLogger.logger.info(TAG, "sendMessage failed, $p1 message is $messageStr")
                            eventController?.reportSendResult(msg.cmd ?: 0, getAid(), deviceAidOf(device), p0, p1 ?: "")
                        }
                    })
                    // Records that the send was attempted; its outcome is reported later by
                    // reportSendResult.
                    eventController?.reportSend(msg.cmd ?: 0, getAid(), deviceAidOf(device))
                }
            } else {
                OttLogger.logger.info(TAG, "ip or port is invalid, can not execute sendMessage")
                cb?.onFailure(device, 2000, "ip or port is invalid, can not execute sendMessage")
                eventController?.reportSend(msg.cmd ?: 0, getAid(), deviceAidOf(device), 2000, "ip or port is invalid, can not execute sendMessage")
            }
        } catch (e: Throwable) {
            cb?.onFailure(device, 1002, e.toString())
            OttLogger.logger.info(TAG, "exception for sendMessage $e")
            eventController?.reportSend(msg.cmd ?: 0, getAid(), deviceAidOf(device), 1002, e.toString())
        }
    }

    /**
     * Overwrites net_mask and support_play on each call, then runs the host listener last so it
     * can change any key.
     */
    private fun applyNetworkParams() {
        with(commonParams) {
            put("net_mask", NetUtils.getNetMask(context))
            put("support_play", true)
            config?.commonParamsListener?.let {
                it.applyCommonParams(commonParams)
            }
        }
    }

    override fun getDevice(): Device? {
        return device
    }

    override fun getJsonMessageListener(): JsonMessageListener? {
        return config?.hostCallback
    }

    /**
     * Reads the aid from commonParams, or 0 when it is absent.
     */
    fun getAid(): Int {
        return commonParams.optInt("aid", 0)
    }

    override fun getDeviceAid(): Int {
        return deviceAidOf(device)
    }

    override fun getDeviceType(): String {
        return "default"
    }

    override fun getVersionCode(): Int {
        return 1100
    }

    override fun getConfig(): SinkConfig? {
        return config
    }

    /**
     * Retries initialization with the stored config only after a failure or before any attempt
     * (state 3).
     */
    override fun onPrepare() {
        if (sdkState == 3) {
            config?.let {
                initSdk(config = it)
            }
        }
    }

    /**
     * Stops the server unless isWifiOnly is explicitly false.
     */
    override fun onRelease() {
        if (config?.isWifiOnly != false) {
            stopServer()
        }
    }

    override fun onCast(errorCode: Int, p1: CastInfo?) {
    }

    override fun onError(p0: Int, errorCode: Int, p2: Int) {
        OttLogger.logger.info(TAG, "onError，errorCode：$errorCode ")
        config?.reportListener?.onReportFailure("bytecast", errorCode, p2.toString())
    }

    /**
     * Any start with server info turns the stub off. Only service id 2 opens the queue, running
     * pending actions under the same lock reconnectSource uses.
     */
    override fun onStart(serviceId: Int, serverInfo: ServerInfo?) {
        config?.reportListener?.onReport("bytecast")
        OttLogger.logger.error(TAG, "startServer success serviceId: $serviceId serverInfo: $serverInfo")
        if (serverInfo != null) {
            SinkStub.setStubEnabled(false)
            if (serviceId == 2) {
                synchronized(pendingActions) {
                    serverStarted = true
                    executePendingActions()
                }
            }
        }
    }

    /**
     * Only service id 2 closes the queue, so later reconnectSource calls are queued again.
     */
    override fun onStop(serviceId: Int) {
        config?.reportListener?.onReportSuccess("bytecast")
        OttLogger.logger.error(TAG, "stopServer success, serviceId: $serviceId")
        if (serviceId == 2) {
            serverStarted = false
            clearPendingActions()
        }
    }

    /**
     * An empty name is ignored. Otherwise the server restarts under the new name, subject to the
     * Wi-Fi check.
     */
    fun setDeviceName(name: String) {
        if (!TextUtils.isEmpty(name)) {
            deviceName = name
            startServer(true)
        }
    }

    /**
     * Sends to the current source; with no source device the send fails with code 2000.
     */
    fun setCastInfo(info: CastPlayResultInfo) {
        sendToDevice(CastResultCommand().apply {
            message = info
        }, getDevice())
    }

    // PLAYING or PAUSED_PLAYBACK as the player reaches it, through the active control (DLNA TransportState).
    fun setPlayState(state: PlayState) {
        // Returns when the SDK has no active control. PLAYING calls start, and any other state
        // calls pause, using the cast's client id or an empty id.
        val control = ByteCastSink.getInstance().multipleActiveControl ?: return
        if (state == PlayState.PLAYING) control.start(castInfo?.clientID ?: "") else control.pause(castInfo?.clientID ?: "")
    }

    fun onBrowseReport() {
        reportPlayInfoIfChanged()
    }

    /**
     * Refreshes the network keys first, so each browse reply carries the current net mask.
     */
    override fun getBrowseData(): String {
        applyNetworkParams()
        return with(commonParams.toString()) {
            this
        }
    }

    override fun sendResponse(response: ResponseCommand, device: Device) {
        sendToDevice(response, device)
    }

    /**
     * Only a DefaultDevice that is BDLink is sent to; for any other device nothing is sent and cb
     * is never called. The send checks Wi-Fi, and CommandCallback turns the result into a status
     * code.
     */
    override fun sendMessageToDevice(device: Device, action: String, message: String, cb: StatusCallback?) {
        if (device is DefaultDevice && device.isBdLink) {
            sendToDevice(MessageCommand().apply {
                this.action = action
                this.message = message
            }, device, true, CommandCallback(cb))
        }
    }

    /**
     * processors lives in the companion object, so every controller instance shares it, and
     * registering an action again replaces the earlier callback.
     */
    override fun registerProcessor(action: String, processor: EventCallback) {
        processors[action] = processor
    }

    override fun getCallbacks(): Map<String, EventCallback> {
        return processors
    }

    /**
     * Wraps the text in an OutCommand and dispatches its JSON. It returns false for empty text,
     * and otherwise whatever result was assigned inside safeRun, staying false if none was.
     */
    override fun dispatchOutCommand(command: String): Boolean {
        var result = false
        if (TextUtils.isEmpty(command)) {
            return result
        }
        val outCommand = OutCommand().apply {
            message = command
        }
        safeRun {
            result = CommandDispatcher.accept(outCommand, GsonUtils.instance.toJson(outCommand))
        }
        return result
    }

    override fun getCommandCount(): Int {
        return 0
    }

    override fun onMessageSync(sourceId: String): String {
        return ""
    }

    /**
     * Maps send success to status 0 with an empty message and passes failure codes and messages
     * through unchanged.
     */
    class CommandCallback(private val cb: StatusCallback?) : SendCallback {
        override fun onSuccess(device: Device?) {
            cb?.onStatus(0, "")
        }

        override fun onFailure(device: Device?, ec: Int, msg: String) {
            cb?.onStatus(ec, msg)
        }
    }

    /**
     * Prefixes each SDK line with the SDK's own tag and an underscore, and writes it under the tag
     * "BDCastSink" at the matching level.
     */
    class ByteCastLogger(private val logger: Logger2) : ILogger {
        private val tag = "BDCastSink"
        private var deviceInfoPending = false
        override fun onInfo(p0: String?, info: String) {
            logger.info(tag, "${p0}_$info")
        }

        override fun onVerbose(p0: String?, info: String) {
            logger.verbose(tag, "${p0}_$info")
        }

        /**
         * A GetDeviceInfo request sets deviceInfoPending, and the next result response clears it.
         * Both lines are also written at error level, so they appear whatever level is enabled.
         */
        override fun onDebug(p0: String?, info: String) {
            logger.debug(tag, "${p0}_$info")
            // the device info request and its response are always logged
            if (info.contains("receive http body:{\"cmd\":\"GetDeviceInfo\"}")) {
                deviceInfoPending = true
                logger.error("BDCastSdkSink", info)
            } else if (deviceInfoPending && info.contains("send response:{\"result\"")) {
                deviceInfoPending = false
                logger.error("BDCastSdkSink", info)

            }
        }

        override fun onWarn(p0: String?, info: String) {
            logger.warn(tag, "${p0}_$info")
        }

        override fun onError(p0: String?, info: String) {
            logger.error(tag, "${p0}_$info")
        }

        override fun onError(p0: String?, info: String, p2: Throwable?) {
            logger.error(tag, "${p0}_$info")
        }

    }

    /**
     * These are shared by all controller instances. defaultServices is the list buildServiceList
     * falls back to when no protocol is enabled.
     */
    companion object {
        private const val TAG = "ByteCastSinkController"
        private val processors = ConcurrentHashMap<String, EventCallback>()
        private val defaultServices = mutableListOf("BDLink", "BDDLNA")
    }
}
