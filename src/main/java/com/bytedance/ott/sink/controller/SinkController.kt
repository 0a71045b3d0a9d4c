package com.bytedance.ott.sink.controller

import com.bytedance.ott.common.api.spi.CastSessionCallback
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.api.spi.EventCallback
import com.bytedance.ott.common.api.spi.StatusCallback
import com.bytedance.ott.common.api.spi.VolumeListener
import com.bytedance.ott.common.bean.CastSDKName
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.ProtocolType
import com.bytedance.ott.common.log.OttLogger
import com.bytedance.ott.sink.api.PlayerControl
import com.bytedance.ott.sink.api.SinkListener
import com.bytedance.ott.sink.api.SinkService
import com.bytedance.ott.sink.config.SinkConfig
import com.bytedance.ott.sink.wrapper.ByteCastSinkWrapper
import com.bytedance.ott.sink.wrapper.CloudSinkWrapper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Drives every cast SDK through its wrapper: byte-cast (BDLink, DLNA) and cloud. Calls go out to
 * all of them, a message to a device goes to the SDK of the device's protocol, and each SDK's init
 * result reaches the host's CastSessionCallback.
 */
class SinkController : SinkListener {

    private val byteCastSink = ByteCastSinkWrapper(this)
    private val cloudSink = CloudSinkWrapper(this)
    private val sinks = CopyOnWriteArrayList<SinkService>()

    init {
        registerCallback(byteCastSink)
        registerCallback(cloudSink)
    }

    override fun registerCallback(sinkService: SinkService) {
        sinks.addIfAbsent(sinkService)
    }

    // The cloud SDK starts only when the host enabled it (setCloudEnable).
    override fun initialize(config: SinkConfig) {
        sinks.filter { it !== cloudSink || config.secondaryOptionEnabled }.forEach { it.initialize(config) }
    }

    override fun isInitialized(): Boolean = sinks.any { it.isInitialized() }

    override fun attachPlayController(playController: PlayerControl) {
        sinks.forEach { it.attachPlayController(playController) }
    }

    override fun connect(ip: String, port: Int) {
        sinks.forEach { it.connect(ip, port) }
    }

    override fun getSinkId(): String? = cloudSink.getSinkId()

    override fun registerCallback(callback: DeviceListListener) {
        sinks.forEach { it.registerCallback(callback) }
    }

    override fun bindDevice(device: CloudDevice, callback: VolumeListener) {
        sinks.forEach { it.bindDevice(device, callback) }
    }

    override fun setDeviceName(deviceName: String) {
        sinks.forEach { it.setDeviceName(deviceName) }
    }

    override fun sendToDevice(device: Device2, action: String, message: String, callback: StatusCallback?) {
        val sink = if (device.getProtocol() == ProtocolType.CLOUD.value) cloudSink else byteCastSink
        sink.sendToDevice(device, action, message, callback)
    }

    override fun registerProcessor(action: String, processor: EventCallback) {
        sinks.forEach { it.registerProcessor(action, processor) }
    }

    override fun isSupported(command: String): Boolean = sinks.any { it.isSupported(command) }

    /**
     * Every result goes to onError for the host's report (0 is success); then 0 means connected and
     * anything else disconnected, on which the host retries.
     */
    override fun onSdkEvent(sessionCallback: CastSessionCallback?, castSDKName: CastSDKName, what: Int, extra: String?) {
        OttLogger.i(TAG, "onSdkEvent $castSDKName $what $extra")
        sessionCallback?.onError(castSDKName, what, extra)
        if (what == 0) {
            sessionCallback?.onConnected()
        } else {
            sessionCallback?.onDisconnected()
        }
    }

    override fun setCurrentSink(sinkService: SinkService) {
        OttLogger.i(TAG, "current sink: ${sinkService.javaClass.simpleName}")
    }

    companion object {
        private const val TAG = "SinkController"
    }
}
