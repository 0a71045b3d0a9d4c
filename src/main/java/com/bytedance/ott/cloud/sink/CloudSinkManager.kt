/*
 * Exposes the sink side as a process-wide singleton. Every call forwards to one
 * CloudSinkController, so configuration, player control, callbacks and device binding all act on
 * that shared controller state.
 */
package com.bytedance.ott.cloud.sink

import com.bytedance.ott.cloud.sink.control.PlayerControl
import com.bytedance.ott.cloud.sink.control.SinkDevice
import com.bytedance.ott.cloud.sink.controller.CloudSinkController
import com.bytedance.ott.cloud.sink.model.SinkConfig
import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.api.spi.VolumeListener
import com.bytedance.ott.common.bean.CloudDevice

object CloudSinkManager : SinkDevice {
    /**
     * Built once per process when the object is first used; all state set through this facade
     * lives here.
     */
    private val controller = CloudSinkController()
    fun setConfig(config: SinkConfig) {
        controller.setConfig(config)
    }

    override fun isConnected(): Boolean {
        return controller.isConnected()
    }

    fun setPlayerController(playerController: PlayerControl) {
        controller.setPlayerController(playerController)
    }

    override fun getDevice(): CloudDevice? {
        return controller.getDevice()
    }

    /**
     * Returns the controller's device-info JSON string as it is.
     */
    fun getEnv(): String {
        return controller.getDeviceInfoJson()
    }

    fun registerCallback(callback: DeviceListListener) {
        controller.addCallback(callback)
    }

    /**
     * Forwards to connectDevice; the volume listener goes to the controller together with the
     * device.
     */
    fun bindDevice(device: CloudDevice, callback: VolumeListener) {
        controller.connectDevice(device, callback)
    }

    fun setDeviceName(deviceName: String) {
        controller.setDeviceName(deviceName)
    }
}
