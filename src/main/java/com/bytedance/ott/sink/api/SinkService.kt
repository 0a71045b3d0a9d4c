/*
 * Declares the sink-side contract that SinkFacade implements, adding setup, connection and
 * device-binding calls to those of DeviceCommandHandler.
 */
package com.bytedance.ott.sink.api

import com.bytedance.ott.common.api.spi.DeviceCommandHandler
import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.api.spi.VolumeListener
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.sink.config.SinkConfig

interface SinkService : DeviceCommandHandler {

    fun attachPlayController(playController: PlayerControl)

    fun initialize(config: SinkConfig)

    fun isInitialized(): Boolean

    fun connect(ip: String, port: Int)

    fun getSinkId(): String?

    fun registerCallback(callback: DeviceListListener) {}

    /**
     * Like registerCallback, has an empty default body, so implementers may skip it.
     */
    fun bindDevice(device: CloudDevice, callback: VolumeListener) {}

    fun setDeviceName(deviceName: String)
}
