/*
 * Runs the TV-side end of cloud casting. Construction binds the controller into SinkContext,
 * creates a RemoteApi and registers command processors with CommandDispatcher, so dispatched
 * commands reach processors that hold this controller. setConfig validates a SinkConfig once and,
 * on success, builds a CloudMessageSender and marks the controller connected. sendCommand stamps
 * each outgoing command with identity fields from the config and passes it to that sender. The
 * nested callbacks turn RemoteApi results for bound mobiles and device binding into listener
 * calls.
 */
package com.bytedance.ott.cloud.sink.controller

import android.text.TextUtils
import com.bytedance.ott.cloud.common.api.CloudCallback
import com.bytedance.ott.cloud.common.bean.CloudBean
import com.bytedance.ott.cloud.common.network.CloudResponse
import com.bytedance.ott.cloud.common.request.DeviceCommand
import com.bytedance.ott.cloud.common.sender.CloudMessageSender
import com.bytedance.ott.cloud.common.sender.MessageType
import com.bytedance.ott.cloud.common.sender.SendRequest
import com.bytedance.ott.cloud.common.sender.Sender
import com.bytedance.ott.cloud.common.sender.SenderType
import com.bytedance.ott.cloud.sink.remote.RemoteApi
import com.bytedance.ott.cloud.sink.context.SinkContext
import com.bytedance.ott.cloud.sink.control.ICloudSinkController
import com.bytedance.ott.cloud.sink.control.PlayerControl
import com.bytedance.ott.cloud.sink.model.MobileBindInfo
import com.bytedance.ott.cloud.sink.model.SinkConfig
import com.bytedance.ott.cloud.sink.processor.ResolutionSetProcessor
import com.bytedance.ott.cloud.sink.processor.ResolutionSwitchProcessor
import com.bytedance.ott.cloud.sink.processor.DeviceInfoProcessor
import com.bytedance.ott.cloud.sink.processor.PlayStateProcessor
import com.bytedance.ott.cloud.sink.processor.PauseProcessor
import com.bytedance.ott.cloud.sink.processor.PlayProcessor
import com.bytedance.ott.cloud.sink.processor.SeekProcessor
import com.bytedance.ott.cloud.sink.processor.SetSpeedProcessor
import com.bytedance.ott.cloud.sink.processor.StopProcessor
import com.bytedance.ott.cloud.sink.processor.ToastProcessor
import com.bytedance.ott.cloud.sink.processor.VolumeProcessor
import com.bytedance.ott.cloud.sink.processor.ResumeProcessor
import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.api.spi.VolumeListener
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.DeviceInfo2
import com.bytedance.ott.common.command2.CommandDispatcher
import com.bytedance.ott.common.gson.GsonHolder
import com.bytedance.ott.common.log.OttLogger
import com.bytedance.ott.common.utils.safeRun

class CloudSinkController : ICloudSinkController {

    /**
     * Assigned before validation runs, so a rejected config can still be read through getBean and
     * getConfig. setDeviceName also changes it in place.
     */
    private var config: SinkConfig? = null
    /**
     * Stays null until setConfig succeeds, and while it is null sendCommand quietly sends nothing.
     */
    private var sender: CloudMessageSender? = null
    private var playerController: PlayerControl? = null
    private var device: CloudDevice? = null

    // 初始化信息
    @Volatile
    private var initState: Int = IDLE
    private var deviceManager: RemoteApi? = null

    /**
     * Processors are registered here, before any config exists, so they can see a null config
     * until setConfig succeeds.
     */
    init {
        SinkContext.init(this)
        deviceManager = RemoteApi(this)

        registerProcessors()
    }

    override fun getBean(): SinkConfig? {
        return config
    }

    /**
     * Locking on the instance stops two concurrent calls from both passing the state checks. After
     * a validation failure the state is left unchanged, so a later call can retry. The logger gets
     * 1001 with the error text on failure and 0 with an empty message on success.
     */
    fun setConfig(config: SinkConfig) {
        synchronized(this@CloudSinkController) {
            if (initState == COMPLETE) {
                OttLogger.w(TAG, "sdk has init")
                return
            }

            if (initState == INIT) {
                OttLogger.w(TAG, "sdk is initializing")
                return
            }

            this.config = config
            val errMsg = checkConfig(config)

            if (!TextUtils.isEmpty(errMsg)) {
                config.getLogger()?.log(1001, errMsg)
                return
            }

            // checkConfig has already rejected a null long-connection API, so on this path the
            // sender is created.
            config.getLongConnectionApi()?.let {
                sender = CloudMessageSender(it)
            }

            initState = COMPLETE
            OttLogger.i(TAG, "cloud cast sdk init success")
            config.getLogger()?.log(0, "")
            return
        }
    }

    /**
     * Reports only that setConfig passed validation and does not look at the network.
     */
    override fun isConnected(): Boolean {
        return initState == COMPLETE
    }

    fun setPlayerController(controller: PlayerControl) {
        this.playerController = controller
    }

    override fun getDevice(): CloudDevice? {
        return this.device
    }

    override fun getPlayer(): PlayerControl? {
        return this.playerController
    }

    override fun setDevice(device: CloudDevice?) {
        this.device = device
    }

    /**
     * An explicit targetDevice takes priority over the current device. If both are null the
     * command is dropped without a callback. The callback does nothing on code 0. Any other code
     * shows a toast naming the device and logs the code.
     */
    override fun sendCommand(command: DeviceCommand, targetDevice: CloudDevice?, messageType: MessageType) {
        (targetDevice ?: device)?.let {
            command.appId = config?.getAppId()
            // A throw from getDeviceId is contained here, leaving deviceId unset while the other
            // fields are still filled.
            safeRun {
                command.deviceId = this@CloudSinkController.config?.getDeviceId()
            }
            command.deviceName = config?.getDeviceName()
            command.commonParams = config?.getCommonParams()
            sender?.sendMessage2(SendRequest.Builder()
                .withCommand(command)
                .withMessageType(messageType)
                .withSenderType(SenderType.TV)
                .withErrorCode(0)
                .withCallback(object : Sender {
                    override fun send(code: Int, msg: String) {
                        if (code != 0) {
                            SinkContext
                                .showToast("云投屏消息发送失败（${command.deviceName}）：${msg}")
                            OttLogger
                                .e(TAG, "send command failed, code：${code}, msg：${msg}")
                        }
                    }
                }).build(), it
            )
        }
    }

    fun getConfig(): SinkConfig? {
        return this.config
    }

    /**
     * Returns an empty string when the controller is not connected or the device id is missing.
     * For example, a null id becomes 0L and exits early. The result is also empty if serialization
     * throws inside safeRun.
     */
    fun getDeviceInfoJson(): String {
        var result = ""
        val did = config?.getDeviceId() ?: 0L
        if (!isConnected() || did == 0L) {
            return result
        }

        safeRun {
            val deviceInfo = DeviceInfo2()
            deviceInfo.setAppId(config?.getAppId())
            deviceInfo.setDeviceId(did)
            deviceInfo.setDeviceName(config?.getDeviceName())
            deviceInfo.setCommonParams(config?.getCommonParams())
            result = GsonHolder.getExposeGson().toJson(deviceInfo).toString()
        }
        return result
    }

    fun addCallback(callback: DeviceListListener) {
        // Each call builds a new list, so results from earlier fetches never pile up.
        val deviceList = mutableListOf<CloudDevice>()
        deviceManager?.fetchSinkInfo(DeviceListCallback(deviceList, callback))
    }

    fun connectDevice(device: CloudDevice, callback: VolumeListener) {
        deviceManager?.bindDevice(device, ResultCallbackAdapter(callback))
    }

    fun setDeviceName(deviceName: String) {
        this.config?.setDeviceName(deviceName)
    }

    /**
     * Entry fields that are null become 0 or an empty string. On error the listener hears that the
     * device is not bindable, gets the list (which may be empty) and a max bind count of 0.
     */
    class DeviceListCallback(private val list: MutableList<CloudDevice>, private val callback: DeviceListListener) :
        CloudCallback<MobileBindInfo> {
        override fun onResponse(resp: MobileBindInfo) {
            resp.getMobileList()?.forEach {
                list.add(CloudDevice(it.getDeviceId() ?: 0L, it.getBindName() ?: "", it.getAppId() ?: 0))
            }
            // Max bind count falls back to 3 when the server omits it
            callback.onDeviceList(
                resp.isBindable(),
                list, resp.getMobileMaxBindNum() ?: 3
            )
        }

        override fun onError(code: Int, msg: String) {
            callback.onDeviceList(false, list, 0)
        }
    }

    /**
     * Success and failure both go through onVolumeChange, so the listener can tell them apart only
     * by the code. A response with no status code reports 1000, and errors pass their raw code
     * through.
     */
    class ResultCallbackAdapter(private val listener: VolumeListener) : CloudCallback<CloudResponse> {
        override fun onResponse(resp: CloudResponse) {
            listener.onVolumeChange(resp.getStatusCode() ?: 1000)
        }

        override fun onError(code: Int, msg: String) {
            listener.onVolumeChange(code)
        }
    }

    private fun registerProcessors() {
        CommandDispatcher.register(ResolutionSetProcessor(this))
        CommandDispatcher.register(PauseProcessor(this))
        CommandDispatcher.register(PlayProcessor(this))
        CommandDispatcher.register(SeekProcessor(this))
        CommandDispatcher.register(SetSpeedProcessor(this))
        CommandDispatcher.register(StopProcessor(this))
        CommandDispatcher.register(VolumeProcessor(this))
        CommandDispatcher.register(ResumeProcessor(this))
        CommandDispatcher.register(DeviceInfoProcessor(this))
        CommandDispatcher.register(PlayStateProcessor(this))
        // This is the only processor built without a reference to the controller.
        CommandDispatcher.register(ToastProcessor())
        CommandDispatcher.register(ResolutionSwitchProcessor(this))
    }

    /**
     * Checks run in a fixed order and return the first failure. An empty string means the config
     * is valid. For example, a config with no context and an empty device name reports only the
     * context message.
     */
    private fun checkConfig(config: SinkConfig): String {
        if (config.getContext() == null) {
            return "context params is required"
        }

        if (TextUtils.isEmpty(config.getDeviceName())) {
            return "deviceName params is required"
        }

        if (config.getLongConnectionApi() == null) {
            return "longConnectionApi params is required"
        }

        if (config.getNetworkApi() == null) {
            return "networkApi params is required"
        }

        if (config.getAppId() <= 0) {
            return "appId params is required"
        }
        return ""
    }

    /**
     * The state values only need to be distinct; initState starts at IDLE and setConfig moves it
     * to COMPLETE.
     */
    companion object {
        private const val TAG = "CloudSinkController"
        private const val COMPLETE = 2
        private const val INIT = 1
        private const val IDLE = 3
    }
}
