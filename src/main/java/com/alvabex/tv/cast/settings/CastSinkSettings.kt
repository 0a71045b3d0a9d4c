/*
 * Exposes cast-sink tuning switches and numbers read from a JSON config string supplied by
 * CastFeatureFlags, with a hard-coded default for every key. tryInitSettings parses that string
 * into the shared settings object on first need and keeps it; most accessors call it first, then
 * read one integer key with optInt. Values declared with by lazy are computed once, so whatever
 * the config held (or the default, if no config existed yet) at first access is kept for the
 * process; the functions re-read on every call and can pick up a config that arrives later. Some
 * switches also require a minimum host version via checkOther, and enableCastStartOpt reads the
 * host's plugin settings instead.
 */
package com.alvabex.tv.cast.settings

import android.text.TextUtils
import com.alvabex.hostcommon.proxy.utils.HostApplicationUtils
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostAbilityProxy
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import org.json.JSONObject

object CastSinkSettings {
    /**
     * Null until a non-empty config string parses; once set it is never replaced, so later config
     * changes are not seen.
     */
    private var settings: JSONObject? = null

    val fixCastException by lazy {
        tryInitSettings()
        // Elvis binds tighter than >, so this is (value ?: 1) > 0: a missing config or key gives 1
        // and true, while 0 or a negative value gives false. optInt also returns the default when
        // the stored value is not numeric.
        settings?.optInt("fix_fragment_cast_error", 1) ?: 1 > 0
    }

    val playerNetworkTimeout by lazy {
        tryInitSettings()
        settings?.optInt("cast_player_network_timeout", 300) ?: 300
    }

    val playerBufferingTimeout by lazy {
        tryInitSettings()
        settings?.optInt("cast_player_buffering_timeout", 300) ?: 300
    }

    val danmakuFetchInterval by lazy {
        tryInitSettings()
        // optInt yields an Int that is widened to Long; a stored 1500 becomes 1500L, and with no
        // config the result is 2000L.
        settings?.optInt("danmaku_fetch_interval", 2000)?.toLong() ?: 2000L
    }

    val danmakuFetchIntervalOfLowerDevice by lazy {
        tryInitSettings()
        settings?.optInt("danmaku_fetch_interval_l", 3000)?.toLong() ?: 3000L
    }

    val loadLelinkProcessOpt by lazy {
        tryInitSettings()
        settings?.optInt("load_lelink_process_opt", 1) ?: 1 > 0
    }

    val loadLelinkProcessTryTimes by lazy {
        tryInitSettings()
        settings?.optInt("load_lelink_process_try_times", 10) ?: 10
    }

    val castPreloadSize by lazy {
        tryInitSettings()
        settings?.optInt("cast_video_preload_size", 524288) ?: 524288
    }

    val enableCastDataLoader by lazy {
        tryInitSettings()
        settings?.optInt("cast_video_data_loader_enable", 1) ?: 1 > 0
    }

    val castLiveMessageInterval by lazy {
        tryInitSettings()
        settings?.optInt("cast_live_message_interval", 5000) ?: 5000
    }

    val castLiveMessageIntervalLower by lazy {
        tryInitSettings()
        // Falls back to 10000 with no config, double the fallback of castLiveMessageInterval.
        settings?.optInt("cast_live_message_interval", 10000) ?: 10000
    }

    val enableVCodecParamsReplace by lazy {
        tryInitSettings()
        settings?.optInt("cast_live_vcodec_params_replace", 0) ?: 0 > 0
    }

    val enableVideoPreDNS by lazy {
        tryInitSettings()
        settings?.optInt("cast_video_pre_dns", 1) ?: 1 > 0
    }

    val enable4KDowngradeLowerDevice by lazy {
        tryInitSettings()
        settings?.optInt("cast_live_4k_downgrade", 0) ?: 0 > 0
    }

    val enablePreDNS by lazy {
        tryInitSettings()
        settings?.optInt("cast_live_pre_dns", 1) ?: 1 > 0
    }

    val neverFetchMessage : Boolean by lazy {
        tryInitSettings()
        settings?.optInt("cast_never_fetch_message", 1) ?: 1 > 0
    }

    val enableSkipFindStreamInfo : Int by lazy {
        tryInitSettings()
        settings?.optInt("cast_enable_skip_find_stream_info", 1) ?: 1
    }

    /**
     * Does not use the JSON config; it asks the host plugin settings instead, and a null answer
     * (absent key or an error caught in getPluginSettings) counts as 1, so the switch is on.
     */
    val enableCastStartOpt by lazy{
        ((getPluginSettings<Int>("cast_start_opt") ?: 1) > 0)
    }

    val useCastShortVideoEngineFactory by lazy{
        tryInitSettings()

        // Equality binds looser than elvis, so this is (value ?: 1) == 1: version 1 or no config
        // gives true, while 2 or 0 gives false.
        settings?.optInt("cast_engine_factory_version", 1) ?: 1 == 1
    }

    val showDebugToast by lazy{
        tryInitSettings()
        // No elvis here: with no config the left side is null, and null == 1 is false, so the
        // switch is off; it is on only for an explicit 1.
        settings?.optInt("show_debug_toast", 0) == 1
    }

    val castUseCodecReuse by lazy{
        tryInitSettings()
        settings?.optInt("cast_codec_reuse_enable", 1) ?: 1 == 1
    }

    val castDuplicatePlayOpt by lazy{
        tryInitSettings()
        settings?.optInt("cast_duplicate_play_opt", 0) == 1
    }

    val castDelayFinishView by lazy{
        tryInitSettings()
        settings?.optInt("cast_delay_finish_view", 0) ?: 0
    }

    fun toggleEnable(): Boolean {
        tryInitSettings()
        return settings?.optInt("toggle_enable", 1) ?: 1 > 0
    }

    fun closeCastSdkLogInLive(): Boolean{
        tryInitSettings()
        return settings?.optInt("close_cast_sdk_log_live", 1) ?: 1 > 0
    }

    fun closeCastSdkLog(): Boolean{
        tryInitSettings()
        return settings?.optInt("close_cast_sdk_log",1) ?: 1 > 0
    }

    fun applicationDuplicateOpt() : Boolean {
        tryInitSettings()
        return settings?.optInt("application_duplicate_opt", 1) ?: 1 > 0
    }

    fun reloadLelinkPlugin() : Boolean {
        tryInitSettings()
        return settings?.optInt("reload_lelink_plugin", 0) ?: 0 > 0
    }

    fun needCheckWifi() : Boolean {
        tryInitSettings()
        return settings?.optInt("need_check_wifi", 0) ?: 0 > 0
    }

    fun vendorDLNAEnable() : Boolean {
        tryInitSettings()
        // Shares its key with the next method but uses threshold 0; a stored 1 enables this while
        // the next returns false, and the default 99 makes both true.
        return settings?.optInt("vendor_dlna_enable", 99) ?: 99 > 0
    }

    fun isCompatibleWithHisense() : Boolean {
        tryInitSettings()
        return settings?.optInt("vendor_dlna_enable", 99) ?: 99 > 1
    }

    fun castNameConfigEnable() : Boolean {
        tryInitSettings()
        // checkOther runs first, so on an older host the config is not consulted and the result is
        // false.
        return checkOther() && (settings?.optInt("cast_name_config_enable", 0) ?: 0 > 0)
    }

    fun cloudBindSceneEnable() : Boolean {
        tryInitSettings()
        return checkOther() && (settings?.optInt("cloud_bind_scene_enable", 0) ?: 0 > 0)
    }

    fun bdLinkEnable() : Boolean {
        tryInitSettings()
        return checkOther() && (settings?.optInt("bdlink_enable", 1) ?: 1 > 0)
    }

    fun dnssdEnable() : Boolean {
        tryInitSettings()
        return settings?.optInt("dnssd_enable", 0) ?: 0 > 0
    }

    fun jmdnsEnable() : Boolean {
        tryInitSettings()
        return settings?.optInt("jmdns_enable", 0) ?: 0 > 0
    }

    fun ssdpEnable() : Boolean {
        tryInitSettings()
        return settings?.optInt("ssdp_enable", 1) ?: 1 > 0
    }

    fun cloudEnable() : Boolean {
        tryInitSettings()
        return checkOther() && (settings?.optInt("cloud_enable", 0) ?: 1 > 0)
    }

    // True only when the host's update version code is at least 33800
    private fun checkOther() : Boolean {
        // Starts false, so the method reports false unless the block finishes assigning. Not
        // cached: the host version is queried on every call.
        var result = false
        CastPluginUtils.runSafely {
            result = HostApplicationUtils.getUpdateVersionCode() >= 33800
        }
        return result
    }

    private fun tryInitSettings() {
        // Returns early once parsed; while the config is empty the method retries on each call,
        // and accessors use their defaults until a config appears.
        if (settings != null) return
        val configStr = CastFeatureFlags.getCastConfig()
        if (!TextUtils.isEmpty(configStr)) {
            CastPluginUtils.runSafely {
                // settings is assigned only after JSONObject finishes parsing, so malformed text
                // leaves it null rather than partly filled.
                settings = JSONObject(configStr)
            }
        }
    }

    fun <T> getPluginSettings(key: String): T? {
        return try {
            // Catches any Throwable from the host call and returns null, leaving callers to apply
            // their own default.
            CastHostAbilityProxy.instance.getPluginSetting<T>(key) as? T
        } catch (e: Throwable) {
            null
        }
    }

    fun frequentlyEventEnable() : Boolean {
        tryInitSettings()
        return settings?.optInt("frequently_event_enable", 1) ?: 1 > 0
    }
}
