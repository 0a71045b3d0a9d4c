/*
 * Every cast and player setting is answered from one of two stores, chosen once. When the plugin
 * version check passes, values come from the host's remote plugin settings, looked up by the
 * string keys below; otherwise they come from fields of the local PluginSettings singleton. Most
 * getters share one shape: a nullable cast of the remote value, an elvis default when it is null,
 * and, for switches, a `> 0` test that turns the number into a Boolean. Some getters catch any
 * Throwable and return a fixed value; the rest let a failed lookup or a wrongly typed value reach
 * the caller. The remote default, the catch value and the local setting can all differ, so the
 * same flag may read differently depending on which store is active.
 */
package com.alvabex.tv.cast.bizpluginproxy

import android.text.TextUtils
import com.alvabex.tv.cast.bizpluginproxy.CastHostAbilityProxy as RemotePluginSettings
import com.alvabex.tv.plugin.common.settings.PlayerLocalDefaultSettings
import com.alvabex.tv.plugin.common.settings.PluginSettings
import com.alvabex.tv.plugin.service.cast.ICastService
import com.jupiter.builddependencies.dependency.ServiceManager

/**
 * 投屏功能开关统一门面。
 *
 * 插件版本受支持 → 走远程配置
 * 否则 → 走 PluginSettings 本地配置
 */
object CastFeatureFlags {
    // The form Java and Kotlin callers use: CastFeatureFlags.instance.member().
    @JvmField val instance = this
    // Kotlin callers read it as a property as well as call it.
    @get:JvmName("videoEngineReuse") val isVideoEngineReuse get() = isVideoEngineReuse()

    /**
     * Keys for the remote store. Each getter casts what it gets back and replaces null with its
     * own default, so renaming a key here changes which remote entry is read, and an unknown key
     * quietly produces the default.
     */
    private const val KEY_ENABLE_QUERY_WINDOW = "enable_query_window"
    private const val KEY_WAIT_FETCH_INFO_RESULT = "wait_fetch_info_result"
    private const val KEY_MEDIA_CODEC_STOP_TIMEOUT = "media_codec_stop_timeout"
    private const val KEY_NETLEVEL_MAX_SAMPLE_COUNT = "netlevel_max_sample_count"
    private const val KEY_SHORT_VIDEO_NETLEVEL_INTERVAL = "short_video_netlevel_interval"
    private const val KEY_DISABLE_ACC_START = "disable_acc_start"
    private const val KEY_SURFACE_HOLDER_BY_KERNEL = "surface_holder_by_kernel"
    private const val KEY_ENGINE_MSG_TIMEOUT = "engine_msg_timeout"
    private const val KEY_PLAYER_USING_LIMIT_CACHE_SIZE = "player_using_limit_cache_size"
    private const val KEY_VIDEO_PLAYER_THREAD_POOL = "video_player_thread_pool"
    private const val KEY_DISABLE_MEDIA_CODEC_REUSE = "disable_media_codec_reuse"
    private const val KEY_ENABLE_PIXEL_ALIGN = "enable_pixel_align"
    private const val KEY_DISABLE_HW_SEAMLESS = "disable_hw_seamless"
    private const val KEY_VIDEO_VOLUME_BALANCE_ENABLE = "video_volume_balance_enable"
    //视频引擎alog模式开关
    private const val ALOG_MODE_ENABLE = "engine_alog"
    private const val KEY_VIDEO_DATA_LOADER_ENABLE = "short_video_data_loader_enable"
    private const val KEY_SHORT_VIDEO_DISABLE_SHORT_SEEK = "short_video_disable_short_seek"
    private const val KEY_NATIVE_RENDER_TYPE = "enable_native_render_type"
    private const val KEY_DATA_LOADER_DISABLE_OS_PLAYER = "video_data_loader_disable_os_player"
    private const val KEY_KEEP_FORMAT_THREAD_ALIVE = "keep_format_thread_alive"
    private const val KEY_ENABLE_LAZY_SEEK = "enable_lazy_seek"
    private const val KEY_NOTIFY_BUFFERING_DIRECTLY = "notify_buffering_directly"
    private const val KEY_MP4_READ_MODE = "short_video_mp4_read_mode"
    private const val KEY_MP4_RANGE_SIZE = "short_video_mp4_range_size"
    private const val KEY_MP4_RANGE_MODE = "short_video_mp4_range_mode"
    private const val KEY_MP4_SKIP_STREAM_INFO = "short_video_mp4_skip_stream_info"
    private const val KEY_DASH_ENABLE_OPEN_TIMEOUT = "short_video_dash_enable_open_timeout"
    private const val KEY_DASH_READ_MODE = "short_video_dash_read_mode"
    private const val KEY_DASH_AUDIO_RANGE_TIME = "short_video_dash_audio_range_time"
    private const val KEY_DASH_VIDEO_RANGE_TIME = "short_video_dash_video_range_time"
    private const val KEY_DASH_AUDIO_RANGE_SIZE = "short_video_dash_audio_range_size"
    private const val KEY_DASH_VIDEO_RANGE_SIZE = "short_video_dash_video_range_size"
    private const val KEY_DASH_RANGE_MODE = "short_video_dash_range_mode"
    private const val KEY_DASH_HIJACK_BACKUP_DNS_TYPE = "short_video_dash_hijack_backup_dns_type"
    private const val KEY_DASH_HIJACK_MAIN_DNS_TYPE = "short_video_dash_hijack_main_dns_type"
    private const val KEY_DASH_HIJACK = "short_video_dash_hijack"
    private const val KEY_DASH_SKIP_STREAM_INFO = "short_video_dash_skip_stream_info"
    private const val KEY_VIDEO_BASH_ENABLE = "video_bash_enable"
    private const val KEY_VIDEO_DASH_ENABLE = "video_dash_enable"
    private const val KEY_VIDEO_DATA_LOADER_CDN_TYPE = "video_dataloader_cdn_type"
    private const val KEY_CURRENT_POSITION_ASYNC = "current_position_async"

    private const val KEY_ENABLE_SHADOW = "enable_shadow"
    private const val KEY_CAST_LIVE_ENABLE_PRE_ON_SEARCH = "cast_live_enable_pre_on_search"
    private const val KEY_CAST_LIVE_ENABLE_PRE_ON_URL = "cast_live_enable_pre_on_url"
    private const val KEY_LIVE_PLAYER_SOFT_DECODE = "live_player_soft_decode"
    private const val KEY_LIVE_MEDIACODEC_ASYNC = "live_mediacodec_async"
    private const val KEY_CAST_LIVE_ALWAYS_RESIZE = "cast_live_always_resize"
    private const val KEY_CAST_LIVE_DOWN_GRADE_ENTER_FAILED = "cast_live_down_grade_enter_failed"
    private const val KEY_LIVE_MSG_INTERVAL = "live_msg_interval"
    private const val KEY_CAST_LIVE_FIRST_FRAME_TO_SYSTEM_MEDIA =
        "cast_live_first_frame_to_system_media"
    private const val KEY_CAST_LIVE_FIRST_FRAME_CHECK_TIME = "cast_live_first_frame_check_time"
    private const val KEY_LIVE_ENABLE_PIXEL_ALIGN = "live_enable_pixel_align"
    private const val KEY_LIVE_FORBIDDEN_DUMMY_SURFACE = "live_forbidden_dummy_surface"
    private const val KEY_CAST_CONFIG = "cast_config"
    private const val KEY_FORCE_PROGRESS_ONE_DIP = "force_progress_one_dip"
    private const val KEY_ENGINE_REUSE = "engine_reuse"
    private const val KEY_SURFACE_REUSE = "surface_reuse"
    private const val KEY_ENABLE_4K_30FPS = "enable_4k_30fps"
    private const val KEY_CAST_LIVE_PLAY_STRATEGY_CONFIG = "cast_live_play_strategy_config"
    private const val KEY_ENABLE_CAST_START_PLAY_DOWNGRADE = "enable_cast_start_play_downgrade"
    private const val KEY_ENABLE_CAST_PLAYING_DOWNGRADE = "enable_cast_playing_downgrade"
    private const val KEY_ENABLE_CAST_PLAYING_UPGRADE = "enable_cast_playing_upgrade"
    private const val KEY_CAST_LIVE_REPLACE_SDK_PARAMS = "cast_live_replace_sdk_params"
    private const val KEY_CAST_LIVE_SDK_PARAMS = "cast_live_sdk_params"
    private const val KEY_CAST_LIVE_FORCE_264 = "cast_live_force_264"
    private const val KEY_CAST_LIVE_FORCE_HLS = "cast_live_force_hls"
    private const val KEY_LAND_CAST_LIVE_DEFAULT_RESOLUTION = "land_cast_live_default_resolution"
    private const val KEY_PORT_CAST_LIVE_QUALITY = "port_cast_live_quality"
    private const val KEY_LAND_REPLACE_PORT_H265_ENABLE = "land_replace_port_h265_enable"
    private const val KEY_LOW_DEVICE_LIVE_DISABLE_H265 = "low_device_live_disable_h265"
    private const val KEY_CAST_LIVE_DOWN_GRADE_HLS = "cast_live_down_grade_hls"
    private const val KEY_CHANGE_PROGRESS_WHEN_SECONDARY_CLICK =
        "change_progress_when_secondary_click"
    private const val KEY_DISABLE_LELINK = "disable_lelink"
    private const val KEY_CAST_ENABLE_LIVE_PLAYER = "cast_enable_live_player"
    private const val KEY_CAST_ENABLE_LIVE_PLAYER_EXP = "cast_enable_live_player_exp"
    private const val KEY_ENABLE_SMOOTH_SCROLL = "enable_smooth_scroll"
    private const val KEY_ENABLE_H265 = "enable_h265"
    private const val KEY_ENABLE_1080_PLUS = "enable_1080_plus"
    private const val KEY_VIDEO_ENGINE_LOG_ENABLE = "video_engine_log_enable"
    private const val KEY_SHORT_VIDEO_ENABLE_ASYNC_PLAYER = "short_video_enable_async_player"
    private const val KEY_CODEC_INIT_ASYNC = "codec_init_async"
    private const val KEY_BLOCK_PRE_FOR_LOWER_DEVICE = "cast_live_block_pre_for_lower_device"
    private const val KEY_FINISH_HOME_ACTIVITY_IN_CAST = "finish_home_activity_in_cast"
    private const val KEY_CAST_4K_30FPS_WHITE = "cast_4k_30fps_white"
    private const val KEY_CAST_4K_30FPS_BLACK = "cast_4k_30fps_black"
    private const val KEY_CAST_ENABLE_CALIBRATION_AUDIO_TYPE =
        "cast_live_enable_calibration_audio_type"
    private const val KEY_CAST_ENABLE_CALIBRATION_AUDIO_PTS =
        "cast_live_enable_calibration_audio_pts"
    private const val KEY_CAST_ENABLE_QUERY_WIN_SIZE = "cast_live_enable_query_win_size"
    private const val KEY_LIVE_REPORT_THREAD_OPT = "live_report_thread_opt"
    private const val KEY_DEFAULT_VIDEO_RESOLUTION_V2 = "default_video_resolution_v2"
    private const val KEY_SURFACE_REUSE_MAX_SIZE_OPT = "surface_reuse_max_size_opt"
    private const val KEY_LELINK_PROCESS_KEEP_ALIVE_OPT = "lelink_process_keep_alive_opt"

    /**
     * This is evaluated once, when the object is first initialised, so every getter uses the same
     * store for the rest of the process; a later change in what the version check would report is
     * never seen. It runs in the object initialiser, so an exception here fails the
     * initialisation, and every later access to CastFeatureFlags then fails too.
     */
    private val useRemoteConfig = PluginVersionChecker.isPluginVersionSupported()

    /**
     * On the remote path a null value counts as 0, which means off. Any positive number turns the
     * switch on, and zero or a negative number leaves it off: 2 gives true, -1 gives false. A
     * stored value that is not a boxed Int makes the cast throw, and with no try here that
     * exception reaches the caller.
     */
    fun isEnableShadow(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_SHADOW) as Int? ?: 0) > 0
        else PluginSettings.inst().mEnableShadow.enable()
    }

    /**
     * This uses the same remote rule: the switch is on only for a stored value above 0, and off
     * when the value is null.
     */
    fun isCastLiveEnablePreOnSearch(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_ENABLE_PRE_ON_SEARCH) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mCastLiveEnablePreOnSearch.enable()
    }

    /**
     * This is the URL-side twin of the search flag above; both default to off remotely, and each
     * reads its own local field.
     */
    fun isCastLiveEnablePreOnUrl(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_ENABLE_PRE_ON_URL) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mCastLiveEnablePreOnUrl.enable()
    }

    /**
     * On the remote path a null value leaves soft decoding off. There is no try here, so a wrongly
     * typed value throws to the caller.
     */
    fun isLivePlayerSoftDecode(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_LIVE_PLAYER_SOFT_DECODE) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mLivePlayerSoftDecode.enable()
    }

    /**
     * Remote null gives false. The local path reads mLiveAsyncMediaCodec, whose name differs from
     * the key's word order.
     */
    fun isLiveMediaCodecAsync(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_LIVE_MEDIACODEC_ASYNC) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mLiveAsyncMediaCodec.enable()
    }

    /**
     * The read is wrapped in try/catch. Any Throwable from either store, including a failed Int
     * cast, yields false, which matches the remote default, so callers never see an exception from
     * this flag.
     */
    fun isCastLiveAlwaysResize(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_ALWAYS_RESIZE) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mCastLiveAlwaysResize.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Unlike most wrapped switches, this one returns true when a Throwable is caught, while a null
     * remote value still gives false. A lookup that fails therefore turns the flag on, and an
     * absent key does not.
     */
    fun isCastLiveDowngradeEnterFailed(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_DOWN_GRADE_ENTER_FAILED) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mCastLiveDowngradeEnterFailed.enable()
        } catch (e: Throwable) {
            true
        }
    }

    /**
     * The source is chosen per store, and the two branches treat lower devices differently, as
     * traced in the two helpers below.
     */
    fun getLiveMessageInterval(): Int {
        return if (useRemoteConfig) getLiveMessageIntervalFromService()
        else getLiveMessageIntervalLocal()
    }

    /**
     * Remote path. Whether the device is a lower device comes from the cast service's own
     * playerLocalDefaultSettings; such devices take the service's liveLowDeviceInterval without
     * consulting the remote key. Other devices read the key and get 1000 when it is null. The
     * service is looked up again on every call.
     */
    private fun getLiveMessageIntervalFromService(): Int {
        val service = ServiceManager.getService(ICastService::class.java)
        return if (service.playerLocalDefaultSettings.isLowerDevice) {
            service.liveLowDeviceInterval
        } else {
            RemotePluginSettings.getPluginSetting(KEY_LIVE_MSG_INTERVAL) as Int? ?: 1000
        }
    }

    /**
     * Local path. Lower devices get a fixed 2000 whatever is stored; other devices get
     * mLiveMessageInterval. For example, a lower device with 500 stored still gets 2000.
     */
    private fun getLiveMessageIntervalLocal(): Int {
        return if (PlayerLocalDefaultSettings.isLowerDevice()) 2000
        else PluginSettings.inst().mLiveMessageInterval.get()
    }

    /**
     * This is wrapped, so an error yields false, the same as a null remote value.
     */
    fun isCastLiveFirstFrameToSystemMedia(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_FIRST_FRAME_TO_SYSTEM_MEDIA) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mCastLiveFirstFrameToSystemMedia.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The remote value is cast to Long?, so it must be stored as a boxed Long; an Int there throws
     * ClassCastException, and the catch returns 5000. There are three outcomes: a null value gives
     * 7000, a wrong type or any other error gives 5000, and a stored Long is returned as it is.
     */
    fun getCastLiveFirstFrameCheckTime(): Long {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_FIRST_FRAME_CHECK_TIME) as Long?
                ?: 7000L)
            else PluginSettings.inst().mCastLiveFirstFrameTime.get()
        } catch (e: Throwable) {
            5000L
        }
    }

    /**
     * The live pixel-align switch has its own remote key, but locally it reads the same
     * mEnablePixelAlign field name used for this purpose; remote null gives false.
     */
    fun isLivePixelAlignEnabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_LIVE_ENABLE_PIXEL_ALIGN) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mEnablePixelAlign.enable()
    }

    /**
     * The remote default is 1, so a null value forbids the dummy surface; only an explicit 0 or a
     * negative value allows it.
     */
    fun isForbiddenDummySurface(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_LIVE_FORBIDDEN_DUMMY_SURFACE) as Int?
            ?: 1) > 0
        else PluginSettings.inst().mForbiddenDummySurface.enable()
    }

    /**
     * On the remote path a null value becomes the empty string, so callers of that path get ""
     * rather than null.
     */
    fun getCastConfig(): String {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_CAST_CONFIG) as String? ?: ""
        else PluginSettings.inst().castConfig.get()
    }

    /**
     * Remote null gives false; there is no try, so a wrong type throws.
     */
    fun isForceProgressOneDip(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_FORCE_PROGRESS_ONE_DIP) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mForceProgressOneDip.enable()
    }

    /**
     * This function backs the property declared near the top, whose getter Java sees as
     * videoEngineReuse. The remote default of 1 keeps reuse on unless the key holds 0 or less.
     */
    fun isVideoEngineReuse(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENGINE_REUSE) as Int? ?: 1) > 0
        else PluginSettings.inst().mVideoEngineReuse.enable()
    }

    /**
     * Like engine reuse, this defaults to on remotely (1), so only a stored 0 or a negative value
     * turns it off.
     */
    fun isSurfaceReuse(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_SURFACE_REUSE) as Int? ?: 1) > 0
        else PluginSettings.inst().mSurfaceReuse.enable()
    }

    @JvmStatic
    fun isLandVideo4K30Enabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_4K_30FPS) as Int? ?: 0) > 0
        else PluginSettings.inst().mLandVideo4K30Enable.enable()
    }

    /**
     * A null remote value becomes "", the same convention as getCastConfig.
     */
    fun getCastLivePlayStrategyConfig(): String {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_PLAY_STRATEGY_CONFIG) as String?
            ?: ""
        else PluginSettings.inst().mCastLivePlayStrategyConfig.get()
    }

    /**
     * The start-play downgrade, the playing downgrade and the playing upgrade below all use the
     * same wrapped rule: off by default, and off on any error.
     */
    fun isCastStartPlayDowngradeEnabled(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_CAST_START_PLAY_DOWNGRADE) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mEnableCastStartPlayDowngrade.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Remote null and a caught error both give false here.
     */
    fun isCastPlayingDowngradeEnabled(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_CAST_PLAYING_DOWNGRADE) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mEnableCastPlayingDowngrade.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The same as the two downgrade flags: it is off unless a stored value above 0 or the local
     * setting turns it on.
     */
    fun isCastPlayingUpgradeEnabled(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_CAST_PLAYING_UPGRADE) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mEnableCastPlayingUpgrade.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The remote default of 1 and the catch value true agree, so the flag is on unless the key
     * explicitly holds 0 or less.
     */
    fun isCastLiveReplaceSdkParams(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_REPLACE_SDK_PARAMS) as Int?
                ?: 1) > 0
            else PluginSettings.inst().mCastLiveReplaceSDKParams.enable()
        } catch (e: Throwable) {
            true
        }
    }

    /**
     * This has no default: it returns the remote string as it is, so a null value gives null, the
     * same as a caught error, and callers must handle null.
     */
    fun getCastLiveSdkParams(): String? {
        return try {
            if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_SDK_PARAMS) as String?
            else PluginSettings.inst().mCastLiveSDKParams.get()
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * This is wrapped: remote null and a caught error both give false.
     */
    fun isCastLiveForce264(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_FORCE_264) as Int? ?: 0) > 0
            else PluginSettings.inst().mCastLiveForce264.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The remote default of 1 turns this on when the value is null, but a caught error gives
     * false, so the two fallbacks disagree.
     */
    fun isCastLiveForceHls(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_FORCE_HLS) as Int? ?: 1) > 0
            else PluginSettings.inst().mCastLiveForceHLS.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The return type is nullable, yet both the remote fallback and the catch return "" rather
     * than null.
     */
    fun getLandCastLiveDefaultResolution(): String? {
        return try {
            if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_LAND_CAST_LIVE_DEFAULT_RESOLUTION) as String?
                ?: ""
            else PluginSettings.inst().mLandCastLiveDefaultResolution.get()
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * This follows the same pattern as the land resolution above: remote null and a caught error
     * both become "".
     */
    fun getPortCastLiveQuality(): String? {
        return try {
            if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_PORT_CAST_LIVE_QUALITY) as String? ?: ""
            else PluginSettings.inst().mPortCastLiveQuality.get()
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * This is not wrapped; remote null gives false.
     */
    fun isLandReplacePortH265Enabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_LAND_REPLACE_PORT_H265_ENABLE) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mLandVideoH265EnableReplacePortVideo.enable()
    }

    // Whether live casts play without H265; read by the live stream choice on devices that are not
    // lower or low-performance ones (those never use H265).
    val isLowDeviceLiveDisableH265: Boolean get() {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_LOW_DEVICE_LIVE_DISABLE_H265) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mLowDeviceLiveDisableH265.enable()
    }

    /**
     * This is wrapped; a null value and a caught error both yield false.
     */
    fun isCastLiveDowngradeHls(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_LIVE_DOWN_GRADE_HLS) as Int? ?: 0) > 0
            else PluginSettings.inst().mCastLiveDowngradeHLS.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Remote null gives false; the local field is named mChangeProgressOnSecondaryKeyCode rather
     * than after the key.
     */
    fun isChangeProgressWhenSecondaryClick(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CHANGE_PROGRESS_WHEN_SECONDARY_CLICK) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mChangeProgressOnSecondaryKeyCode.enable()
    }

    /**
     * This is not wrapped, and remote null gives false, so the feature stays on unless a positive
     * value disables it.
     */
    fun isLelinkDisabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_DISABLE_LELINK) as Int? ?: 0) > 0
        else PluginSettings.inst().mDisableLelink.enable()
    }

    /**
     * A null remote value gives true, through the default of 1, but a caught error gives false.
     */
    fun isCastUseLivePlayer(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_ENABLE_LIVE_PLAYER) as Int? ?: 1) > 0
            else PluginSettings.inst().mCastUseLivePlayer.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Here the null default (1) and the catch value (true) agree, unlike getCastUseLivePlayer just
     * above.
     */
    fun isCastUseLivePlayerExp(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_ENABLE_LIVE_PLAYER_EXP) as Int?
                ?: 1) > 0
            else PluginSettings.inst().mCastUseLivePlayerExp.enable()
        } catch (e: Throwable) {
            true
        }
    }

    fun isSmoothScrollEnabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_SMOOTH_SCROLL) as Int?
            ?: 1) > 1
        else PluginSettings.inst().mEnableSmoothScroll.enable()
    }

    /**
     * When the remote value is null, the default comes from the cast service's
     * defaultLandVideoEnableH265Value, which the elvis evaluates only in that case; that number
     * then goes through the same `> 0` test. There is no try, so a failed service lookup or a
     * wrong type propagates.
     */
    fun isLandVideoH265Enabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_H265) as Int?
            ?: ServiceManager.getService(ICastService::class.java).defaultLandVideoEnableH265Value) > 0
        else PluginSettings.inst().mLandVideoH265Enable.enable()
    }

    /**
     * The remote default is 1, so 1080p-plus stays on unless the key holds 0 or less.
     */
    fun isLandVideo1080pPlusEnabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_1080_PLUS) as Int? ?: 1) > 0
        else PluginSettings.inst().mLandVideo1080pPlusEnable.enable()
    }

    /**
     * Remote null gives false.
     */
    fun isVideoEngineLogEnabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_VIDEO_ENGINE_LOG_ENABLE) as Int?
            ?: 0) > 0
        else PluginSettings.inst().mVideoEngineLogEnable.enable()
    }

    /**
     * The remote default is 1, so the async player is on by default.
     */
    fun isShortVideoAsyncPlayerEnabled(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_SHORT_VIDEO_ENABLE_ASYNC_PLAYER) as Int?
            ?: 1) > 0
        else PluginSettings.inst().mShortVideoEnableAsyncPlayer.enable()
    }

    /**
     * Remote null gives false; there is no try.
     */
    fun isCodecInitAsync(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CODEC_INIT_ASYNC) as Int? ?: 0) > 0
        else PluginSettings.inst().mCodecInitAsync.enable()
    }

    /**
     * This is wrapped; remote null and a caught error both give false.
     */
    fun isBlockPrePullForLowerDevice(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_BLOCK_PRE_FOR_LOWER_DEVICE) as Int? ?: 0) > 0
            else PluginSettings.inst().mBlockPrePullForLowerDevice.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * This is wrapped; remote null and a caught error both give false.
     */
    fun isFinishHomeActivityInCast(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_FINISH_HOME_ACTIVITY_IN_CAST) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mFinishHomeActivityInCast.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * The white and black 4K 30fps flags are read independently, both default to off, and nothing
     * here stops both from being true at once.
     */
    fun isCast4k30fpsWhite(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_4K_30FPS_WHITE) as Int? ?: 0) > 0
        else PluginSettings.inst().mCastLive4K30White.enable()
    }

    fun isCast4k30fpsBlack(): Boolean {
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_4K_30FPS_BLACK) as Int? ?: 0) > 0
        else PluginSettings.inst().mCastLive4K30Black.enable()
    }

    /**
     * The calibration-type and calibration-pts switches share one pattern: they are wrapped, and
     * they are false on a null value or on any error.
     */
    fun isCastEnableCalibrationAudioType(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_ENABLE_CALIBRATION_AUDIO_TYPE) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mCastEnableCalibrationAudioType.enable()
        } catch (e: Throwable) {
            false
        }
    }

    fun isCastEnableCalibrationAudioPts(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_ENABLE_CALIBRATION_AUDIO_PTS) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mCastEnableCalibrationAudioPts.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * This is wrapped; remote null and a caught error both give false.
     */
    fun isCastEnableQueryWinSize(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CAST_ENABLE_QUERY_WIN_SIZE) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mCastEnableQueryWinsize.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * This is wrapped; remote null and a caught error both give false.
     */
    fun isLiveReportThreadOpt(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_LIVE_REPORT_THREAD_OPT) as Int? ?: 0) > 0
            else PluginSettings.inst().mLiveReportThreadOpt.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * This returns a number, not a switch: 720 for a null remote value and for any caught error,
     * and the stored local value otherwise.
     */
    fun getDefaultVideoResolution(): Int {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_DEFAULT_VIDEO_RESOLUTION_V2) as Int? ?: 720)
            else PluginSettings.inst().mDefaultVideoResolutionV2.get()
        } catch (e: Throwable) {
            720
        }
    }

    /**
     * This is wrapped; remote null and a caught error both give false.
     */
    fun isSurfaceReuseMaxSizeOpt(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_SURFACE_REUSE_MAX_SIZE_OPT) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mSurfaceReuseMaxSizeOpt.enable()
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * This is wrapped; remote null and a caught error both give false; the local field lacks the m
     * prefix the others use.
     */
    fun isLelinkProcessKeepAliveOpt(): Boolean {
        return try {
            if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_LELINK_PROCESS_KEEP_ALIVE_OPT) as Int?
                ?: 0) > 0
            else PluginSettings.inst().lelinkProcessKeepAliveOpt.enable()
        } catch (e: Throwable) {
            false
        }
    }

    // ========== 播放参数 ==========

    fun getPlayerEnableQueryWindow(): Int {
        // The player parameters from here on return the raw Int instead of a Boolean, so callers
        // interpret the value themselves; a null remote value gives each getter's own default, 1
        // in this case.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_ENABLE_QUERY_WINDOW) as Int? ?: 1
        else PluginSettings.inst().mPlayerEnableQueryWindow.get()
    }

    fun getWaitFetchInfoResult(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_WAIT_FETCH_INFO_RESULT) as Int? ?: 1
        else PluginSettings.inst().mWaitFetchInfoResult.get()
    }

    fun getMediaCodecStopTimeout(): Int {
        // The remote defaults in this run of getters differ: 4500 here, 1000 for the sample count,
        // 5000 for the sample interval, and 2000 for the engine message timeout.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_MEDIA_CODEC_STOP_TIMEOUT) as Int? ?: 4500
        else PluginSettings.inst().mMediaCodecStopTimeout.get()
    }

    fun getNetLevelMaxSampleCount(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_NETLEVEL_MAX_SAMPLE_COUNT) as Int? ?: 1000
        else PluginSettings.inst().mNetLevelMaxSampleCount.get()
    }

    fun getShortVideoNetLevelSampleInterval(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_SHORT_VIDEO_NETLEVEL_INTERVAL) as Int?
            ?: 5000
        else PluginSettings.inst().mShortVideoNetLevelSampleInterval.get()
    }

    fun getDisableAccStart(): Int {
        // Remote null gives 0, which is passed on as it is.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DISABLE_ACC_START) as Int? ?: 0
        else PluginSettings.inst().mDisableAccStart.get()
    }

    fun getSurfaceHolderByKernel(): Int {
        // Remote null gives 1.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_SURFACE_HOLDER_BY_KERNEL) as Int? ?: 1
        else PluginSettings.inst().mSurfaceHolderByKernel.get()
    }

    fun getEngineMsgTimeout(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_ENGINE_MSG_TIMEOUT) as Int? ?: 2000
        else PluginSettings.inst().mSendEngineMSGTimeout.get()
    }

    fun getPlayerUsingLimitCacheSize(): Int {
        // The cache-size limit and the thread-pool value below both default to 0 remotely.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_PLAYER_USING_LIMIT_CACHE_SIZE) as Int? ?: 0
        else PluginSettings.inst().mPlayerUsingLimitCacheSize.get()
    }

    fun getVideoPlayerThreadPool(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_VIDEO_PLAYER_THREAD_POOL) as Int? ?: 0
        else PluginSettings.inst().mVideoPlayerThreadPool.get()
    }

    fun getDisableMediaCodecReuse(): Int {
        // Remote null gives 1.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DISABLE_MEDIA_CODEC_REUSE) as Int? ?: 1
        else PluginSettings.inst().mDisableMediaCodecReuse.get()
    }

    fun getEnablePixelAlign(): Int {
        // When the remote value is null, this falls back to the cast service's
        // defaultEnablePixelAlign, looked up only in that case; the number is returned without
        // conversion.
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_ENABLE_PIXEL_ALIGN) as Int?
            ?: ServiceManager.getService(ICastService::class.java).defaultEnablePixelAlign)
        else PluginSettings.inst().mEnableVideoCodecPixelAlign.get()
    }

    fun getDisableHwSeamless(): Int {
        // This falls back to the service's defaultDisableHWSeamless the same way when the remote
        // value is null.
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_DISABLE_HW_SEAMLESS) as Int?
            ?: ServiceManager.getService(ICastService::class.java).defaultDisableHWSeamless)
        else PluginSettings.inst().mDisableHWSeamless.get()
    }

    fun getVideoAePreDelay(): String? {
        // The audio-effect values are strings, with their keys written inline rather than as
        // constants. The remote defaults are "0.007" here, and "8" and "-18" in the next two
        // getters, and each key must match the remote store's spelling exactly.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting("video_ae_predelay") as String? ?: "0.007"
        else PluginSettings.inst().mVideoAePReDelay.get()
    }

    fun getVideoAeRatio(): String? {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting("video_ae_ratio") as String? ?: "8"
        else PluginSettings.inst().mVideoAeRatio.get()
    }

    fun getVideoAeThreshold(): String? {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting("video_ae_thershold") as String? ?: "-18"
        else PluginSettings.inst().mVideoAeThershold.get()
    }

    /**
     * Unlike its siblings, this parses the string. A null remote value becomes "0.25", which gives
     * 0.25f; an empty string gives the fallback 0.25f; unparseable text such as "abc" gives 0f,
     * not the fallback.
     */
    fun getVideoAePreGain(): Float {
        return parseFloatOrDefault(
            if (useRemoteConfig) RemotePluginSettings.getPluginSetting("video_ae_pregain") as String? ?: "0.25"
            else PluginSettings.inst().mVideoAePRegain.get(), 0.25f
        )
    }

    fun getVideoVolumeBalanceEnable(): Int {
        // Remote null gives 1, so volume balance is on by default.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_VIDEO_VOLUME_BALANCE_ENABLE) as Int? ?: 1
        else PluginSettings.inst().mVideoEnableVolumeBalance.get()
    }

    fun getEngineAlog(): Int {
        // Remote null gives 0.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(ALOG_MODE_ENABLE) as Int? ?: 0
        else PluginSettings.inst().mEngineAlog.get()
    }

    fun getShortVideoDataLoaderEnable(): Int {
        // The setting is first reduced to a Boolean and then mapped to 0 or 1, so callers only
        // ever see those two values. For example, a remote 3 gives true and then 1, while a null
        // value or -2 gives false and then 0.
        return if (!(if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_VIDEO_DATA_LOADER_ENABLE) as Int?
                ?: 0) > 0
            else PluginSettings.inst().mShortVideoDataLoaderEnable.enable())
        ) 0
        else 1
    }

    fun getShortVideoSeekDisable(): Int {
        // Remote null gives 0.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_SHORT_VIDEO_DISABLE_SHORT_SEEK) as Int? ?: 0
        else PluginSettings.inst().mShortVideoSeekDisable.get()
    }

    fun isNativeRenderTypeEnabled(): Boolean {
        // The remote default of 1 turns native render type on unless the key holds 0 or less.
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_NATIVE_RENDER_TYPE) as Int? ?: 1) > 0
        else PluginSettings.inst().mEnableNativeRenderType.enable()
    }

    fun isVideoDataLoaderDisableOsPlayer(): Boolean {
        // The remote default of 1 makes this true when the value is null.
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_DATA_LOADER_DISABLE_OS_PLAYER) as Int?
            ?: 1) > 0
        else PluginSettings.inst().mVideoDataLoaderDisable4OSPlayer.enable()
    }

    fun getKeepFormatThreadAlive(): Int {
        // The keep-alive, lazy-seek and buffering-notify values below all default to 0 remotely
        // and are returned as raw Ints.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_KEEP_FORMAT_THREAD_ALIVE) as Int? ?: 0
        else PluginSettings.inst().mKeepFormatThreadAlive.get()
    }

    fun getEnableLazySeek(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_ENABLE_LAZY_SEEK) as Int? ?: 0
        else PluginSettings.inst().mEnableLazySeek.get()
    }

    fun getNotifyBufferingDirectly(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_NOTIFY_BUFFERING_DIRECTLY) as Int? ?: 0
        else PluginSettings.inst().mNotifyBufferingDirectly.get()
    }

    // 空串返回 fallback，无法解析时返回 0
    private fun parseFloatOrDefault(value: String, fallback: Float): Float {
        // toFloatOrNull reports bad text as null rather than throwing, so "1.5" gives 1.5f and "x"
        // gives 0f; only an empty string reaches the fallback.
        if (!TextUtils.isEmpty(value)) {
            try {
                return value.toFloatOrNull() ?: 0f
            } catch (e: Exception) {
            }
        }
        return fallback
    }

    // ========== Mp4 / Dash 配置 ==========

    fun getShortVideoMp4ReadMode(): Int {
        // These are the Mp4 and Dash reading parameters, each returned as a raw Int. Their remote
        // defaults are 0, except Mp4 skip-stream-info (1), Dash read mode (2), main DNS type (2),
        // hijack (1), Dash skip-stream-info (1) and the CDN type (1).
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_MP4_READ_MODE) as Int? ?: 0
        else PluginSettings.inst().mShortVideoMp4ReadMode.get()
    }

    fun getShortVideoMp4RangeSize(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_MP4_RANGE_SIZE) as Int? ?: 0
        else PluginSettings.inst().mShortVideoMp4RangeSize.get()
    }

    fun getShortVideoMp4RangeMode(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_MP4_RANGE_MODE) as Int? ?: 0
        else PluginSettings.inst().mShortVideoMp4RangeMode.get()
    }

    fun getShortVideoMp4SkipStreamInfo(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_MP4_SKIP_STREAM_INFO) as Int? ?: 1
        else PluginSettings.inst().mShortVideoMp4SkipStreamInfo.get()
    }

    fun getShortVideoDashEnableOpenTimeout(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_ENABLE_OPEN_TIMEOUT) as Int? ?: 0
        else PluginSettings.inst().mShortVideoDashEnableOpenTimeout.get()
    }

    fun getShortVideoDashReadMode(): Int {
        // Remote null gives 2, the only default of 2 besides the main DNS type.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_READ_MODE) as Int? ?: 2
        else PluginSettings.inst().mShortVideoDashReadMode.get()
    }

    fun getShortVideoDashAudioRangeTime(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_AUDIO_RANGE_TIME) as Int? ?: 0
        else PluginSettings.inst().mShortVideoDashAudioRangeTime.get()
    }

    fun getShortVideoDashVideoRangeTime(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_VIDEO_RANGE_TIME) as Int? ?: 0
        else PluginSettings.inst().mShortVideoDashVideoRangeTime.get()
    }

    fun getShortVideoDashAudioRangeSize(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_AUDIO_RANGE_SIZE) as Int? ?: 0
        else PluginSettings.inst().mShortVideoDashAudioRangeSize.get()
    }

    fun getShortVideoDashVideoRangeSize(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_VIDEO_RANGE_SIZE) as Int? ?: 0
        else PluginSettings.inst().mShortVideoDashVideoRangeSize.get()
    }

    fun getShortVideoDashRangeMode(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_RANGE_MODE) as Int? ?: 0
        else PluginSettings.inst().mShortVideoDashRangeMode.get()
    }

    fun getShortVideoDashHijackBackupDnsType(): Int {
        // The backup DNS type defaults to 0, while the main DNS type just below defaults to 2.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_HIJACK_BACKUP_DNS_TYPE) as Int? ?: 0
        else PluginSettings.inst().mShortVideoDashHiJackBackupDNSType.get()
    }

    fun getShortVideoDashHijackMainDnsType(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_HIJACK_MAIN_DNS_TYPE) as Int? ?: 2
        else PluginSettings.inst().mShortVideoDashHiJackMainDNSType.get()
    }

    fun getShortVideoDashHijack(): Int {
        // Remote null gives 1.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_HIJACK) as Int? ?: 1
        else PluginSettings.inst().mShortVideoDashHiJack.get()
    }

    fun getShortVideoDashSkipStreamInfo(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_DASH_SKIP_STREAM_INFO) as Int? ?: 1
        else PluginSettings.inst().mShortVideoDashSkipStreamInfo.get()
    }

    fun getVideoBashEnable(): Int {
        // The bash and dash enable values both default to 0 remotely, and they use separate keys
        // and local fields.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_VIDEO_BASH_ENABLE) as Int? ?: 0
        else PluginSettings.inst().mVideoBashEnable.get()
    }

    fun getVideoDashEnable(): Int {
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_VIDEO_DASH_ENABLE) as Int? ?: 0
        else PluginSettings.inst().mVideoDashEnable.get()
    }

    fun getVideoDataLoaderCdnType(): Int {
        // Remote null gives 1.
        return if (useRemoteConfig) RemotePluginSettings.getPluginSetting(KEY_VIDEO_DATA_LOADER_CDN_TYPE) as Int? ?: 1
        else PluginSettings.inst().mVideoDataLoaderCDNType.get()
    }

    // ========== CurrentPosition ==========

    fun isCurrentPositionAsync(): Boolean {
        // The remote default of 1 makes positions asynchronous unless the key holds 0 or less;
        // there is no try, so a wrongly typed value throws to the caller.
        return if (useRemoteConfig) (RemotePluginSettings.getPluginSetting(KEY_CURRENT_POSITION_ASYNC) as Int? ?: 1) > 0
        else PluginSettings.inst().mCurrentPostionAsync.enable()
    }
}
