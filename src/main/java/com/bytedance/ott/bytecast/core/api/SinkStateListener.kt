package com.bytedance.ott.bytecast.core.api

import com.bytedance.ott.bytecast.core.command.BaseCommand
import com.bytedance.ott.bytecast.core.command.ResponseCommand
import com.bytedance.ott.bytecast.sink.config.SinkConfig
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.api.spi.EventCallback
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.StatusCallback

/**
 * The byte-cast sink as its processors and reporters see it: the source it plays for, and sending
 * commands back to sources.
 */
interface SinkStateListener {
    fun sendToDevice(msg: BaseCommand, device: Device2?, checkWifi: Boolean = true, cb: SendCallback? = null)

    // Answers a command that asked for a response.
    fun sendResponse(response: ResponseCommand, device: Device2)

    fun sendMessageToDevice(device: Device2, action: String, message: String, cb: StatusCallback?)

    fun getDevice(): Device2?

    fun getJsonMessageListener(): JsonMessageListener?

    fun getDeviceAid(): Int

    fun getDeviceType(): String

    fun getVersionCode(): Int

    fun getConfig(): SinkConfig?

    // The handlers registered per action for incoming messages.
    fun getCallbacks(): Map<String, EventCallback>

    fun dispatchOutCommand(command: String): Boolean

    fun getCommandCount(): Int
}
