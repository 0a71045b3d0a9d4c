/*
 * Wraps SinkFacade for the cast sink: it exposes the sink id, registers device-list callbacks and
 * binds a cloud device with a volume listener.
 */
package com.alvabex.tv.cast.initializer.sink

import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.api.spi.VolumeListener
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.sink.SinkFacade

object CastSinkFacade {

    val sinkId: String
        get() = SinkFacade.getSinkId() ?: ""

    fun addCallback(callback: DeviceListListener) {
        SinkFacade.registerCallback(callback)
    }

    fun connectDevice(device: CloudDevice, callback: VolumeListener) {
        SinkFacade.bindDevice(device, callback)
    }
}
