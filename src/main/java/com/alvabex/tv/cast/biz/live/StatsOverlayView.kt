/*
 * Shows a translucent panel of five stacked white text rows about the current live cast: room and
 * stream info, the selected stream key, first-frame timing, end-to-end latency from SEI
 * timestamps, and resolution or viewer count. showStreamInfo starts a session by resetting the
 * timing state and recording the start time. onDataEvent then feeds player-status, SEI and
 * user-count events into that state. First-frame timing is measured once per session, gated by
 * firstFrameReady, while latency keeps updating and is throttled by the SEI parser.
 */
package com.alvabex.tv.cast.biz.live

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.android.purelive.api.callback.DataType
import com.bytedance.android.purelive.api.model.PureLivePlayerStatus
import com.alvabex.tv.cast.biz.utils.getCastExtra
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.regex.Pattern

class StatsOverlayView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val infoText = TextView(context)
    private val streamText = TextView(context)
    private val firstFrameText = TextView(context)
    private val resolutionText = TextView(context)
    private val latencyText = TextView(context)
    private var startTimeMillis = 0L
    private var preparedTimeMillis = 0L
    /**
     * Once true, later PLAYER_STATUS events are ignored until showStreamInfo clears it for the
     * next stream.
     */
    private var firstFrameReady = false
    /**
     * Compiled on the first SEI parse and reused. lastSeiTimestamp holds the last timestamp
     * accepted by the one-second throttle, and 0 means none has been accepted yet.
     */
    private var seiPattern: Pattern? = null
    private var lastSeiTimestamp = 0L

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#80000000"))
        val padding = CastHostUtils.dpToPx(5.0f)
        setPadding(padding, padding, padding, padding)
        val maxWidth = CastHostUtils.dpToPx(285.0f)
        infoText.maxWidth = maxWidth
        streamText.maxWidth = maxWidth
        resolutionText.maxWidth = maxWidth
        firstFrameText.maxWidth = maxWidth
        infoText.setTextColor(Color.WHITE)
        streamText.setTextColor(Color.WHITE)
        firstFrameText.setTextColor(Color.WHITE)
        latencyText.setTextColor(Color.WHITE)
        resolutionText.setTextColor(Color.WHITE)
        addView(infoText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(streamText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(firstFrameText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(latencyText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(resolutionText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun showStreamInfo(
        roomId: Long,
        streamData: String,
        orientation: Int,
        canStartOver: Boolean,
        sdkKey: String,
        resolution: String
    ) {
        // Resets the per-stream state so the first-frame and latency rows start without values for
        // the new session.
        firstFrameReady = false
        firstFrameText.text = "首帧时长："
        latencyText.text = "全链路延迟："
        resolutionText.text = resolution
        startTimeMillis = System.currentTimeMillis()
        val orientationText = when (orientation) {
            1 -> "竖屏"
            2 -> "横屏"
            else -> "未知"
        }
        val result = StringBuilder()
        result.append("room_id：").append(roomId)
        result.append(", ").append(orientationText)
        result.append(", ").append(if (canStartOver) "支持时移" else "不支持时移")
        // streamData must be valid JSON; a malformed string makes the JSONObject constructor throw
        // out of this method.
        val json = JSONObject(streamData)
        result.append("\n拉流地址：")
        // Follows the path data.<sdkKey>.main; if any level is missing the result is null and the
        // else branch runs.
        val data = json.optJSONObject("data")
            ?.optJSONObject(sdkKey)
            ?.optJSONObject("main")
        if (data != null) {
            // sdk_params is parsed as its own JSON string, {} when absent. An empty SuggestFormat
            // falls back to the "flv" entry of main.
            val format = JSONObject(data.optString("sdk_params", "{}")).optString("SuggestFormat")
            result.append(data.optString(format.ifEmpty { "flv" }))
        } else {
            // Appending a null String writes the literal text null into the info row.
            result.append(null as String?)
        }
        result.append("\n透传业务参数：" + getCastExtra())
        infoText.text = result
        streamText.text = "选流：$sdkKey"
    }

    fun appendResolution(resolution: String) {
        resolutionText.append(resolution)
    }

    fun setStreamName(streamName: String?) {
        streamText.text = "选流：$streamName"
    }

    fun onDataEvent(dataType: DataType, data: Any) {
        // Viewer count reuses the resolution row and replaces whatever resolution text was shown;
        // payloads that are not Long are ignored.
        if (dataType == DataType.USER_COUNT) {
            val count = data as? Long
            if (count != null) {
                resolutionText.text = "实时观看人数：$count"
            }
            return
        }
        if (dataType == DataType.PLAYER_STATUS) {
            if (firstFrameReady) {
                return
            }
            when (data) {
                // PREPARED only records the time, and the row is written on RESUME. Example: start
                // at 0, prepared at 300 and resume at 800 give 800(300+500).
                PureLivePlayerStatus.PREPARED -> preparedTimeMillis = System.currentTimeMillis()
                PureLivePlayerStatus.RESUME -> {
                    val currentTime = System.currentTimeMillis()
                    val resumeCost = currentTime - startTimeMillis
                    val prepareCost = preparedTimeMillis - startTimeMillis
                    firstFrameText.text =
                        "首帧时长：" + resumeCost + "(" + prepareCost + "+" + (resumeCost - prepareCost) + ")"
                    firstFrameReady = true
                }
                // An error ends first-frame measurement and shows the error status's extra text
                // instead of a duration.
                PureLivePlayerStatus.ERROR -> {
                    firstFrameText.text = PureLivePlayerStatus.ERROR.extra
                    firstFrameReady = true
                }
            }
            return
        }

        // Any failure while parsing or formatting SEI is swallowed and leaves the latency row
        // unchanged.
        try {
            if (dataType == DataType.SEI) {
                val timestamp = parseSeiTimestamp(data as? String)
                if (timestamp > 0L) {
                    // Latency is the current time minus the SEI timestamp, in seconds to two
                    // decimals (1500 ms gives 1.50s), followed by the timestamp's clock time.
                    val latency = (System.currentTimeMillis() - timestamp) / 1000f
                    val precision = String.format("%.2f", latency)
                    latencyText.text = "全链路延迟：" + precision + "s(" +
                        SimpleDateFormat("HH:mm:ss").format(timestamp) +
                        ")"
                }
            }
        } catch (ignored: Throwable) {
        }
    }

    // Extracts a 13-digit millisecond timestamp from SEI data; updates at most once per second.
    private fun parseSeiTimestamp(seiData: String?): Long {
        if (seiData.isNullOrEmpty()) {
            return 0L
        }
        return try {
            if (seiPattern == null) {
                seiPattern = Pattern.compile("\\b\\d{13}\\b")
            }
            val matcher = seiPattern?.matcher(seiData)
            // Only the first standalone run of exactly 13 digits is used; the word boundaries stop
            // longer digit runs from matching.
            if (matcher != null && matcher.find()) {
                val timestamp = matcher.group().toLong()
                // Example: with T accepted, T+400 returns T again and T+1200 is accepted. A
                // repeated old value still gives a fresh latency because the current time has
                // moved on.
                if (lastSeiTimestamp == 0L || (timestamp - lastSeiTimestamp) >= 1000) {
                    lastSeiTimestamp = timestamp
                    timestamp
                } else {
                    lastSeiTimestamp
                }
            } else {
                lastSeiTimestamp
            }
        } catch (ignored: Throwable) {
            lastSeiTimestamp
        }
    }

    companion object
}
