package com.bytedance.ott.bytecast.core.utils

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.bean.DefaultDevice

/**
 * The device that sent this command, as DefaultDevice.parseDeviceJson reads a device.
 */
fun Command.toDevice(): Device2 = DefaultDevice(ip ?: "", port, deviceName ?: "", extraParams)
