/*
 * Turns a launch URI from a TV vendor into a cast action. parseCommand picks a path by the
 * protocol parameter. Listed DLNA vendors must carry a command JSON inside cast_url. Other
 * protocols, hisense by default, treat a cast_url or dlna_url without a command as a bdlink play
 * request. Play requests become a VideoInfo2 with EventInfo and PlayQuality attached, go to the
 * player controller proxy, and are followed by a sink connection when an ip and a port are given.
 * Each launch is reported, and when vendor DLNA is enabled a success or failure broadcast is sent.
 */
package com.alvabex.tv.cast.biz.hisense

import android.content.Intent
import android.net.Uri
import com.bytedance.ott.common.bean.CommandAction
import com.bytedance.ott.common.bean.PlayConfig2
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.sink.SinkFacade
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.event.EventInfo
import com.alvabex.tv.cast.biz.event.addCastPlayTrace
import com.alvabex.tv.cast.biz.event.addEventInfo
import com.alvabex.tv.cast.biz.event.eventInfo
import com.alvabex.tv.cast.biz.playquality.PlayQualityUtils
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.settings.CastSinkSettings
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * hisense dlna协议实现
 */
object HisenseSchemaHelper {

    /**
     * Built once when the object is first used, so dangbei's membership follows the setting's
     * value at that moment only.
     */
    private val dlnaVendors = hashSetOf<String>().apply {
        if (CastSinkSettings.vendorDLNAEnable()) {
            add("dangbei")
        }
        add("changhong")
        add("vendor_demo")
    }

    fun parseCommand(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }
        var result = false
        var bdlinkInfoJson = JSONObject()
        CastPluginUtils.runSafely {
            CastLogger.info("SchemaHelper", "parseCommand $uri")
            // A missing protocol counts as hisense; matching against dlnaVendors and dangbei
            // relies on this lowercasing.
            val protocol = uri.getQueryParameter("protocol")?.lowercase(Locale.getDefault()) ?: "hisense"
            if (dlnaVendors.contains(protocol)) {
                val url = uri.getQueryParameter("cast_url")
                result = if (url != null) {
                    val command = Uri.parse(url).getQueryParameter("command")
                    handleCommand(command, url)
                } else {
                    false
                }
            } else {
                // bdlink协议兼容dlna_url
                val url =
                    uri.getQueryParameter("cast_url") ?: uri.getQueryParameter("dlna_url")
                // dangbei reaches this branch only when it is not in dlnaVendors, and then it is
                // rejected, leaving result false.
                if (url != null && protocol != "dangbei") {
                    val command = Uri.parse(url).getQueryParameter("command")
                    // A URL without a command is a bdlink play request. It reports true whatever
                    // the play attempt does, because both play helpers catch their own exceptions.
                    result = if (command.isNullOrEmpty()) {
                        if (CastSinkSettings.isCompatibleWithHisense()) {
                            // Only this path fills bdlinkInfoJson, so every other path reports
                            // empty common params.
                            bdlinkInfoJson = JSONObject(Uri.parse(url).getQueryParameter("bdlink_info") ?: "{}")
                            tryPlayAndReconnect2(bdlinkInfoJson, url)
                        } else {
                            handleBdlinkUrl(url)
                        }
                        true
                    } else {
                        handleCommand(command, url)
                    }
                }
            }
            // optString returns a nested object as its JSON text, so this parse works whether
            // common_params was stored as an object or as a string.
            val commonParams = JSONObject(bdlinkInfoJson.optString("common_params", "{}"))
            CastEventReporter.reportLaunchApp(false, false, protocol, commonParams)
        }
        // The broadcast uses the result as it stands after the block above; result stays false
        // unless a branch assigned it.
        if (CastSinkSettings.vendorDLNAEnable()) {
            if (result) {
                sendBroadcast("android.intent.action.INVOKE_XSG_CAST_SUCCESS")
            } else {
                sendBroadcast("android.intent.action.INVOKE_XSG_CAST_FAILED")
            }
        }
        return result
    }

    /**
     * openSchema sets the result from the host's URL handling. A play action under vendor DLNA
     * then forces it to true, and the command is handed to SinkFacade.isSupported afterwards
     * either way.
     */
    private fun handleCommand(command: String?, url: String): Boolean {
        if (command.isNullOrEmpty()) {
            return false
        }
        var result = false
        CastPluginUtils.runSafely {
            val commandJson = JSONObject(command)
            val action = commandJson.optString("action")
            val schema = commandJson.optString("schema")
            if (action == "openSchema" && !schema.isNullOrEmpty()) {
                result = CastHostUtils.handleOpenUrl(
                    CastHostUtils.getHostApplication(),
                    schema
                )
            }

            if (CastSinkSettings.vendorDLNAEnable()) {
                if (action == CommandAction.PLAY_ACTION.value) {
                    tryPlayAndReconnect2(commandJson, url)
                    result = true
                }
            }
            dispatchToSink(command)
        }
        return result
    }

    private fun dispatchToSink(command: String?): Boolean {
        var result = false
        CastPluginUtils.runSafely {
            result = SinkFacade.isSupported(command ?: "")
        }
        return result
    }

    /**
     * The true flag passed to the PlayQuality builders marks this compatibility path, while
     * handleBdlinkUrl passes false. With play_info present, the full info is played and then a
     * sink connection is tried. Without it, the bare URL is played. Any exception falls back to
     * the bare URL with an error trace.
     */
    private fun tryPlayAndReconnect2(targetJson: JSONObject, url: String) {
        val log = "tryPlayAndReconnect() targetJson: $targetJson, url: $url"
        try {
            val playInfoJson = targetJson.optJSONObject("play_info")
            if (playInfoJson != null) {
                val log = "playInfoJson: $playInfoJson"
                val info = buildPlayInfo(targetJson, playInfoJson)
                // This holds the EventInfo's validity flag, which is false when no EventInfo is
                // attached.
                val eventInfo = info.eventInfo?.isValid ?: false
                val playQuality = PlayQualityUtils.buildPlayQuality(
                    true, eventInfo, info.eventInfo?.aid ?: 0, info.eventInfo?.sceneId ?: 0
                )
                info.addCastPlayTrace(playQuality)
                SinkVideoPlayerControllerProxy.instance.play2(info)
                // The connection is tried only after playback was requested; an empty ip or a port
                // of 0 skips it.
                connectSink(targetJson.optString("ip", ""), targetJson.optInt("port", 0))
            } else {
                val defaultInfo = buildDefaultPlayInfo(url)
                defaultInfo.addCastPlayTrace(PlayQualityUtils.buildUrlPlayQuality(true, url))
                SinkVideoPlayerControllerProxy.instance.play2(defaultInfo)
            }
        } catch (e: Exception) {
            val defaultInfo = buildDefaultPlayInfo(url)
            defaultInfo.addCastPlayTrace(
                PlayQualityUtils.buildErrorPlayQuality(true, "error: $e url: $url")
            )
            SinkVideoPlayerControllerProxy.instance.play2(defaultInfo)
            e.toString()
        }
    }

    /**
     * This is the same flow as tryPlayAndReconnect2, but it reads bdlink_info from the URL itself.
     * A malformed bdlink_info throws and lands in the catch, which plays the bare URL.
     */
    private fun handleBdlinkUrl(url: String) {
        try {
            val bdLinkInfo = Uri.parse(url).getQueryParameter("bdlink_info")
            val json = JSONObject(bdLinkInfo)
            val playInfoJson = json.optJSONObject("play_info")
            if (playInfoJson == null) {
                val defaultInfo = buildDefaultPlayInfo(url)
                defaultInfo.addCastPlayTrace(PlayQualityUtils.buildUrlPlayQuality(false, url))
                SinkVideoPlayerControllerProxy.instance.play2(defaultInfo)
            } else {
                val info = buildPlayInfo(json, playInfoJson)
                val eventInfo = info.eventInfo?.isValid ?: false
                info.addCastPlayTrace(
                    PlayQualityUtils.buildPlayQuality(
                        false,
                        eventInfo,
                        info.eventInfo?.aid ?: 0,
                        info.eventInfo?.sceneId ?: 0
                    )
                )
                SinkVideoPlayerControllerProxy.instance.play2(info)
                connectSinkFromJson(json)
            }
        } catch (e: Exception) {
            val defaultInfo = buildDefaultPlayInfo(url)
            defaultInfo.addCastPlayTrace(
                PlayQualityUtils.buildErrorPlayQuality(false, "error: $e url: $url")
            )
            SinkVideoPlayerControllerProxy.instance.play2(defaultInfo)
        }
    }

    /**
     * Fields missing from play_info fall back to empty strings and a start position of 0.
     * player_type defaults to -1 and ui_type to 1 only when a play_config object exists; otherwise
     * PlayConfig2 keeps its own defaults.
     */
    private fun buildPlayInfo(rootJson: JSONObject, playInfoJson: JSONObject): VideoInfo2 {
        val info = VideoInfo2()
        info.title = playInfoJson.optString("title", "")
        info.videoId = playInfoJson.optString("video_id", "")
        info.startPosition = playInfoJson.optLong("start_position")
        info.targetResolution = playInfoJson.optString("target_resolution", "")
        val config = PlayConfig2().also {
            info.playConfig = it
        }
        playInfoJson.optJSONObject("play_config")?.apply {
            config.playerType = optInt("player_type", -1)
            config.uiType = optInt("ui_type", 1)
        }
        val resolutionInfoList = playInfoJson.optJSONArray("resolution_info_list") ?: JSONArray()
        for (i in 0 until resolutionInfoList.length()) {
            val resolutionInfo = ResolutionInfo()
            resolutionInfoList.optJSONObject(i).apply {
                // Uri.decode turns percent-escapes such as %3A back into ':' before the URL is
                // stored.
                resolutionInfo.url = Uri.decode(optString("url", ""))
                resolutionInfo.resolution = optString("resolution", "")
                resolutionInfo.showResolution = optString("show_resolution", "")
            }
            info.addResolutionInfo(resolutionInfo)
        }

        // common_params may be a nested object or a JSON string. For example,
        // "common_params":"{\"aid\":7}" is parsed from the string and gives aid 7.
        val commonParams = rootJson.optJSONObject("common_params") ?: JSONObject(
            rootJson.optString(
                "common_params",
                "{}"
            )
        )
        val eventInfo = EventInfo().apply {
            // Info built from play_info is always marked valid, unlike playInfoProxy, which
            // requires a bdlink device.
            isValid = true
            aid = commonParams.optInt("aid")
            deviceId = commonParams.optString("deviceId") ?: ""
            sceneId = commonParams.optInt("scene_id", 0)
        }

        info.addEventInfo(eventInfo)

        return info
    }

    private fun buildDefaultPlayInfo(url: String): VideoInfo2 {
        val info = VideoInfo2()
        info.targetResolution = "默认"
        val resolutionInfo = ResolutionInfo()
        resolutionInfo.url = Uri.parse(url).removeQueryParameterSafely("bdlink_info").toString()
        resolutionInfo.resolution = "默认"
        resolutionInfo.showResolution = "默认"
        info.addResolutionInfo(resolutionInfo)
        return info
    }

    /**
     * This is the same check as connectSink, but it reads ip and port from the JSON and logs them
     * with the SDK's init state first.
     */
    private fun connectSinkFromJson(json: JSONObject) {
        val ip = json.optString("ip", "")
        val port = json.optInt("port", 0)
        CastLogger.info("SchemaHelper", "ip: $ip port: $port CastSinkManager.isInit: ${SinkFacade.isInitialized()}")
        if (isValidSink(ip, port) && SinkFacade.isInitialized()) {
            SinkFacade.connect(ip, port)
        }
    }

    private fun connectSink(ip: String, port: Int) {
        if (isValidSink(ip, port) && SinkFacade.isInitialized()) {
            SinkFacade.connect(ip, port)
        }
    }

    /**
     * A sink needs a non-empty ip and a positive port.
     */
    private fun isValidSink(ip: String?, port: Int): Boolean {
        return !ip.isNullOrEmpty() && port > 0
    }

    /**
     * Nothing is sent when the host application is unavailable.
     */
    private fun sendBroadcast(action: String) {
        val hostApp = CastHostUtils.getHostApplication()
        if (hostApp != null) {
            CastPluginUtils.runSafely {
                hostApp.sendBroadcast(Intent(action))
            }
        }
    }
}
