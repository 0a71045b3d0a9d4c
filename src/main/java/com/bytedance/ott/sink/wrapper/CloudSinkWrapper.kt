/*
 * Adapts the cloud sink manager to the SinkService interface and also acts as its
 * CloudSinkDispatcher. Construction registers the wrapper with CloudSinkManager, and initialize
 * pushes a built config unless the manager already reports a connection. Playback calls go to an
 * attached PlayerControl and do nothing until attachPlayController runs. Device listing, binding,
 * naming and the sink id come from the manager, while messaging and command support keep the
 * SinkService defaults.
 */
package com.bytedance.ott.sink.wrapper

import com.bytedance.ott.cloud.common.api.CloudLogger
import com.bytedance.ott.cloud.sink.CloudSinkManager
import com.bytedance.ott.cloud.sink.config.CloudSinkConfig
import com.bytedance.ott.cloud.sink.internal.CloudSinkDispatcher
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
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.bytedance.ott.sink.api.PlayerControl
import com.bytedance.ott.sink.api.SinkListener
import com.bytedance.ott.sink.api.SinkService
import com.bytedance.ott.sink.config.SinkConfig

class CloudSinkWrapper(private val sinkController: SinkListener) : SinkService,
    CloudSinkDispatcher {

    /**
     * Stays null until attachPlayController runs; because playback calls use safe calls, they are
     * no-ops until then and the queries return UNKNOWN, 0 or null.
     */
    private var playController: PlayerControl? = null

    init {
        // Hands this instance to the manager at construction, so the manager can call back into
        // the dispatcher overrides.
        CloudSinkManager.setPlayerController(this)
    }

    // Uses the default implementation from SinkService.
    override fun sendToDevice(device: Device2, action: String, message: String, callback: MessageCallback?) {
        super<SinkService>.sendToDevice(device, action, message, callback)
    }

    // Uses the default implementation from SinkService.
    override fun registerProcessor(action: String, processor: MessageProcessor) {
        super<SinkService>.registerProcessor(action, processor)
    }

    // Uses the default implementation from SinkService.
    override fun isSupported(command: String): Boolean {
        return super<SinkService>.isSupported(command)
    }

    override fun attachPlayController(playController: PlayerControl) {
        this.playController = playController
    }

    override fun initialize(config: SinkConfig) {
        // Setup runs only when the manager is not yet connected and the config carries a context;
        // otherwise the call does nothing.
        if (!CloudSinkManager.isConnected()) {
            config.context?.run {
                // Copies the SinkConfig fields into the cloud config, using
                // FeatureFlags.Disabled() when no test-environment setting is given.
                CloudSinkManager.setConfig(
                    CloudSinkConfig.Builder(this)
                        .withExtraConfig(config.extraConfig)
                        .withAppLogEvent(config.appLogEvent)
                        .withCommonParams(config.commonParams)
                        .withTestEnvConfig(config.testEnvConfig ?: FeatureFlags.Disabled())
                        .withDeviceId(config.deviceId)
                        .withNetwork(config.network)
                        .withLogLevel(config.logLevel)
                        .withLongConnection(config.longConnection)
                        .withDeviceName(config.deviceName)
                        .withLogger(object : CloudLogger {
                            override fun log(code: Int, message: String?) {
                                // Every log entry from the cloud SDK becomes an SDK event for the
                                // listener, tagged CastSDKName.CLOUD; the message may be null and
                                // is passed on unchanged.
                                sinkController.onSdkEvent(
                                    config.callback,
                                    CastSDKName.CLOUD,
                                    code,
                                    message
                                )
                            }
                        })
                        .build()
                )
            }
        }
    }

    override fun isInitialized(): Boolean = CloudSinkManager.isConnected()

    override fun getResolution(): ResolutionInfo? {
        return playController?.playbackInfo
    }

    override fun getPlayState(): PlayState = playController?.playState ?: PlayState.UNKNOWN

    override fun connect(playInfo: VideoInfo2, device: CloudDevice?) {
        // Sets this wrapper as the current sink before playback starts, even when no controller is
        // attached.
        sinkController.setCurrentSink(this)
        // A null device passes through the cast; a non-null device that is not a Device2 throws
        // ClassCastException here.
        playController?.play2(playInfo, device as Device2?)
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

    override fun seekTo(position: Long) {
        playController?.seekTo(position)
    }

    override fun setSource(resolution: String) {
        playController?.setSource(resolution)
    }

    override fun setDanmakuSetting(danmakuSetting: DanmakuSetting) {
        playController?.setDanmakuSetting(danmakuSetting)
    }

    override fun setSpeed(speed: Float) {
        playController?.setSpeed(speed)
    }

    override fun getDuration(): Long {
        // Falls back to 0 when no controller is attached; the literal is typed as Long by the
        // return type.
        return playController?.duration ?: 0
    }

    override fun getCurrentPosition(): Long {
        return playController?.currentPosition ?: 0
    }

    override fun release() {
        playController?.release()
    }

    override fun reset() {
        playController?.reset()
    }

    override fun start() {
        // Maps the dispatcher's start command onto the controller's start.
        playController?.start()
    }

    override fun setVolume(volume: Int) {
        playController?.setVolume(volume)
    }

    override fun getSinkId(): String? {
        // The sink id is the env value that the manager reports.
        return CloudSinkManager.getEnv()
    }

    override fun registerCallback(callback: DeviceListListener) {
        // Device-list callbacks are registered directly with the manager rather than through the
        // SinkService default.
        CloudSinkManager.registerCallback(callback)
    }

    override fun bindDevice(device: CloudDevice, callback: VolumeListener) {
        // Binding a device and its volume listener is handled by the manager.
        CloudSinkManager.bindDevice(device, callback)
    }

    override fun setDeviceName(deviceName: String) {
        CloudSinkManager.setDeviceName(deviceName)
    }

    override fun connect(ip: String, port: Int) {
    }

}
