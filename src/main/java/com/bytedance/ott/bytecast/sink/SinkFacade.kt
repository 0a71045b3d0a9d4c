/*
 * Exposes the cast receiver to the app as one singleton that forwards every call to a single
 * ByteCastSinkController created when the object is first used. Configuration goes in through
 * setConfig, the player through setPlayController, and incoming commands reach the app through
 * processors registered with registerProcessor. Playback state, device name and cast info flow
 * back out the same way. The object keeps no state of its own beyond that controller.
 */
package com.bytedance.ott.bytecast.sink

import com.bytedance.ott.bytecast.sink.bdlink.ByteCastSinkController
import com.bytedance.ott.bytecast.sink.config.SinkConfig
import com.bytedance.ott.bytecast.sink.internal.SinkDispatcher
import com.bytedance.ott.bytecast.sink.internal.SinkProvider
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.api.spi.EventCallback
import com.bytedance.ott.common.api.spi.StatusCallback
import com.bytedance.ott.common.bean.CastPlayResultInfo
import com.bytedance.ott.common.bean.PlayState

object SinkFacade : SinkProvider {

    /**
     * The one controller instance shared by every caller; release() is forwarded to it but the
     * field is never replaced.
     */
    private val sdkProxy = ByteCastSinkController()

    fun setConfig(config: SinkConfig) {
        sdkProxy.initSdk(config)
    }

    /**
     * Reports whether the controller's SDK has been initialized, not whether a network link to a
     * source is open.
     */
    val isConnected
        get() = sdkProxy.isSdkInitialized

    fun setPlayController(playController: SinkDispatcher) {
        sdkProxy.setPlayController(playController)
    }

    /**
     * The ip and port go to reconnectSource unchanged.
     */
    fun connect(ip: String, port: Int) {
        sdkProxy.reconnectSource(ip, port)
    }

    override fun getMessage(): Device2? = sdkProxy.getMessage()

    fun setDeviceName(deviceName: String) {
        sdkProxy.setDeviceName(deviceName)
    }

    fun setDeviceInfo(info: CastPlayResultInfo) {
        sdkProxy.setCastInfo(info)
    }

    fun release() {
        sdkProxy.release()
    }

    // The player has started or paused: told to the protocol that events it to its subscribers (DLNA).
    fun setPlayState(state: PlayState) {
        sdkProxy.setPlayState(state)
    }

    override fun sendToDevice(device: Device2, action: String, message: String, statusCallback: StatusCallback?) {
        sdkProxy.sendMessageToDevice(device, action, message, statusCallback)
    }

    override fun registerProcessor(action: String, processor: EventCallback) {
        sdkProxy.registerProcessor(action, processor)
    }

    /**
     * Returns whatever dispatchOutCommand returns for the command string.
     */
    override fun isSupported(command: String): Boolean = sdkProxy.dispatchOutCommand(command)

    fun setLogEnabled(enabled: Boolean) {
        // The flag goes straight to setSdkOption, so its effect is whatever that option controls.
        sdkProxy.setSdkOption(enabled)
    }
}
