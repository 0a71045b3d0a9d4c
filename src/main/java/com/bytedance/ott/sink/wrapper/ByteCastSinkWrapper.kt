/*
 * Adapts the facade-based cast sink to the SinkService interface and also acts as the facade's
 * SinkDispatcher, so commands reach it from both sides. Construction registers the wrapper with
 * SinkFacade, and initialize then pushes a built config into the facade unless the facade already
 * reports a connection. Playback commands and queries go to a PlayerControl set through
 * attachPlayController. Until one is attached, they do nothing and the getters fall back to
 * UNKNOWN, 0 or null. Connection, naming and messaging calls go straight to the facade, while
 * device listing and binding keep the SinkService defaults.
 */
package com.bytedance.ott.sink.wrapper

import com.bytedance.ott.bytecast.core.api.CastConfig
import com.bytedance.ott.bytecast.core.api.CommonParamsListener
import com.bytedance.ott.bytecast.sink.SinkFacade
import com.bytedance.ott.bytecast.sink.config.SinkConfig as ByteCastSinkConfig
import com.bytedance.ott.bytecast.sink.internal.SinkDispatcher
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.api.spi.FeatureFlags
import com.bytedance.ott.common.api.spi.MessageCallback
import com.bytedance.ott.common.api.spi.MessageProcessor
import com.bytedance.ott.common.api.spi.VolumeListener
import com.bytedance.ott.common.bean.CastSDKName
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.PlayState
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common.log.OttLogger
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.bytedance.ott.sink.api.PlayerControl
import com.bytedance.ott.sink.api.SinkListener
import com.bytedance.ott.sink.api.SinkService
import com.bytedance.ott.sink.config.SinkConfig
import org.json.JSONObject

/**
 * Keeps the SinkListener for two jobs: reporting SDK events and marking this wrapper as the active
 * sink when playback starts.
 */
class ByteCastSinkWrapper(private val sinkController: SinkListener) : SinkService, SinkDispatcher {
    /**
     * Null until attachPlayController runs, and every playback method reaches it through a safe
     * call.
     */
    private var playController: PlayerControl? = null

    init {
        // Hands this instance to the facade at construction, so the facade can call back into the
        // dispatcher overrides.
        SinkFacade.setPlayController(this)
    }

    // Uses the default implementation from SinkService.
    override fun registerCallback(callback: DeviceListListener) {
        super<SinkService>.registerCallback(callback)
    }

    // Uses the default implementation from SinkService.
    override fun bindDevice(device: CloudDevice, callback: VolumeListener) {
        super<SinkService>.bindDevice(device, callback)
    }

    /**
     * Replaces any controller attached earlier, and later commands go to the new one.
     */
    override fun attachPlayController(playController: PlayerControl) {
        this.playController = playController
    }

    override fun initialize(config: SinkConfig) {
        // Skips setup entirely once the facade reports a connection, so repeated calls neither
        // rebuild nor replace its config. A null context also makes the call a silent no-op.
        if (!SinkFacade.isConnected) {
            config.context?.run {
                // Builds the facade config from the SinkConfig fields, using
                // FeatureFlags.Disabled() when no test-environment setting is given.
                SinkFacade.setConfig(
                    ByteCastSinkConfig.Builder(this)
                        .withDeviceId(config.deviceId)
                        .withDeviceName(config.deviceName)
                        .withCommonParams(config.commonParams)
                        .withTestEnvConfig(config.testEnvConfig ?: FeatureFlags.Disabled())
                        .withAppLogEvent(config.appLogEvent)
                        .withExtraConfig(config.extraConfig)
                        .withCastConfig(object : CastConfig {
                            override fun onInit(code: Int, message: String) {
                                // Each init result from the SDK is forwarded to the listener
                                // together with the caller's callback, the code and the message,
                                // tagged with this wrapper's SDK name.
                                sinkController.onSdkEvent(
                                    config.callback,
                                    CastSDKName.BYTECAST,
                                    code,
                                    message
                                )
                            }
                        })
                        .withEnableLog(config.enableDeviceInfo)
                        .withEnableCache(config.useCommonParams)
                        .withWifiOnly(config.primaryOptionEnabled)
                        .withCommonParamsListener(object : CommonParamsListener {
                            override fun applyCommonParams(commonParams: JSONObject) {
                                // Common params go to the optional listener from the config; if
                                // that listener is null, they are dropped.
                                config.commonParamsUseListener?.onResult(commonParams)
                            }
                        })
                        .withLogger(config.logger)
                        .withLibraryLoader(config.library)
                        .withAutoConnect(config.quinaryOptionEnabled)
                        .withEnableJmdns(config.tertiaryOptionEnabled)
                        .withEnableSsdp(config.quaternaryOptionEnabled)
                        .withServiceListener(config.serviceListener)
                        .build()
                )
            }
        }
    }

    /**
     * This is the same flag that initialize checks, so true here means a later initialize call
     * will skip setup.
     */
    override fun isInitialized(): Boolean = SinkFacade.isConnected

    override fun getResolution(): ResolutionInfo? {
        return playController?.playbackInfo
    }

    override fun play() {
        playController?.start()
    }

    /**
     * Returns PlayState.UNKNOWN when no controller is attached.
     */
    override fun getPlayState(): PlayState = playController?.playState ?: PlayState.UNKNOWN

    override fun play(playInfo: VideoInfo2, device: Device2?) {
        OttLogger.e("ByteCastSinkWrapper", "play() playerController: $playController")
        // Marks this wrapper as the current sink before delegating, so the listener switches to it
        // even when no controller is attached and play2 does nothing.
        sinkController.setCurrentSink(this)
        playController?.play2(playInfo, device)
    }

    override fun pause() {
        playController?.pause()
    }

    override fun resume() {
        playController?.resume()
    }

    override fun stop() {
        playController?.stop()
    }

    override fun seek(position: Long) {
        playController?.seekTo(position)
    }

    override fun setSource(resolution: String) {
        playController?.setSource(resolution)
    }

    override fun setDanmakuSetting(danmakuSetting: DanmakuSetting) {
        playController?.setDanmakuSetting(danmakuSetting)
    }

    override fun dispatch(device: Device2?, playInfo: VideoInfo2) {
        // Without a speed argument, dispatch plays at speed 1; for example, dispatch(d, info)
        // calls play3(d, info, 1).
        playController?.play3(device, playInfo, 1)
    }

    override fun dispatch(device: Device2?, playInfo: VideoInfo2, speed: Int) {
        playController?.play3(device, playInfo, speed)
    }

    override fun setSpeed(speed: Float) {
        playController?.setSpeed(speed)
    }

    override fun getDuration(): Long {
        // Reports 0 when no controller is attached, as getCurrentPosition does.
        return playController?.duration ?: 0L
    }

    override fun getCurrentPosition(): Long {
        return playController?.currentPosition ?: 0L
    }

    override fun release() {
        playController?.release()
    }

    override fun reset() {
        playController?.reset()
    }

    override fun setVolume(volume: Int) {
        playController?.setVolume(volume)
    }

    override fun connect(ip: String, port: Int) {
        SinkFacade.connect(ip, port)
    }

    override fun setDeviceName(deviceName: String) {
        SinkFacade.setDeviceName(deviceName)
    }

    override fun sendToDevice(device: Device2, action: String, message: String, callback: MessageCallback?) {
        SinkFacade.sendToDevice(device, action, message, callback)
    }

    override fun registerProcessor(action: String, processor: MessageProcessor) {
        SinkFacade.registerProcessor(action, processor)
    }

    override fun isSupported(command: String): Boolean {
        // The facade runs the command as an out-command; true when a processor took it.
        return SinkFacade.isSupported(command)
    }

    override fun getSinkId(): String? {
        // This sink reports no id, so callers always get null.
        return null
    }

    companion object
}
