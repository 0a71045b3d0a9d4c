/*
 * Exposes the sink side as a process-wide singleton that implements SinkService by forwarding each
 * call, with the same arguments, to one SinkController and returning its result. It keeps no state
 * and adds no checks of its own, so whatever call order the sink needs is kept, or not, inside
 * SinkController.
 */
package com.bytedance.ott.sink

import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.api.spi.EventCallback
import com.bytedance.ott.common.api.spi.StatusCallback
import com.bytedance.ott.common.api.spi.VolumeListener
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.sink.api.PlayerControl
import com.bytedance.ott.sink.api.SinkService
import com.bytedance.ott.sink.config.SinkConfig
import com.bytedance.ott.sink.controller.SinkController

object SinkFacade : SinkService {

    /**
     * Created once when the object is first used and never reassigned, so every caller in the
     * process reaches the same controller.
     */
    private val controller = SinkController()

    override fun attachPlayController(playController: PlayerControl) {
        controller.attachPlayController(playController)
    }

    override fun initialize(config: SinkConfig) {
        controller.initialize(config)
    }

    override fun isInitialized() = controller.isInitialized()

    override fun connect(ip: String, port: Int) = controller.connect(ip, port)

    override fun getSinkId() = controller.getSinkId()

    override fun registerCallback(callback: DeviceListListener) =
        controller.registerCallback(callback)

    override fun bindDevice(device: CloudDevice, callback: VolumeListener) {
        controller.bindDevice(device, callback)
    }

    override fun setDeviceName(deviceName: String) = controller.setDeviceName(deviceName)

    /**
     * The callback is nullable and is passed on as given.
     */
    override fun sendToDevice(
        device: Device2,
        action: String,
        message: String,
        callback: StatusCallback?
    ) = controller.sendToDevice(device, action, message, callback)

    override fun registerProcessor(action: String, processor: EventCallback) =
        controller.registerProcessor(action, processor)

    override fun isSupported(command: String): Boolean = controller.isSupported(command)
}
