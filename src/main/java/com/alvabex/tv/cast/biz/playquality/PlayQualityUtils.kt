package com.alvabex.tv.cast.biz.playquality

import android.os.SystemClock
import com.alvabex.tv.cast.biz.event.CastEventReporter
import org.json.JSONObject

/**
 * Builds, steps and reports the per-play quality trace (PlayQuality). Every step returns a new
 * trace with the stage and its time set; nothing is sent until report.
 */
object PlayQualityUtils {

    /** A play from the sink SDK (isHisenseEntry false) or from the Hisense schema (true). */
    fun buildPlayQuality(isHisenseEntry: Boolean, bdLink: Boolean, aid: Int, sceneId: Int) =
        PlayQuality(if (isHisenseEntry) "hisense" else "sink", bdLink, aid, sceneId)

    fun buildPlayQuality(bdLink: Boolean, aid: Int, sceneId: Int) =
        buildPlayQuality(false, bdLink, aid, sceneId)

    fun buildCloudPlayQuality(bdLink: Boolean, aid: Int, sceneId: Int) =
        PlayQuality("cloud", bdLink, aid, sceneId)

    /** A schema play that carried only a url, no play info. */
    fun buildUrlPlayQuality(isHisenseEntry: Boolean, url: String) =
        PlayQuality(if (isHisenseEntry) "hisense" else "schema", false, url = url)

    /** A schema play whose command could not be read; the message tells why. */
    fun buildErrorPlayQuality(isHisenseEntry: Boolean, message: String) =
        PlayQuality(if (isHisenseEntry) "hisense" else "schema", false, message = message)

    private fun step(trace: PlayQuality, stage: String) =
        trace.copy(stage = stage, stageTime = SystemClock.elapsedRealtime())

    fun markStart(trace: PlayQuality, sameVideo: Boolean) =
        step(trace, "start").copy(sameVideo = sameVideo)

    /** Whether a cast was running and, if so, whether it is the same kind of player. */
    fun update(trace: PlayQuality, isStarted: Boolean, isConsistent: Boolean, isLive: Boolean) =
        step(trace, "open").copy(started = isStarted, consistent = isConsistent, live = isLive)

    fun markSwitch(trace: PlayQuality, isSwitch: Boolean) =
        step(trace, "playback").copy(switch = isSwitch)

    fun markLive(trace: PlayQuality, isLive: Boolean) =
        step(trace, "player").copy(live = isLive)

    fun fail(trace: PlayQuality, code: Int) = trace.copy(code = code)

    /** The first frame showed: the play succeeded (code 0) on the live or the video player. */
    fun withFirstFrame(trace: PlayQuality, isLive: Boolean) =
        step(trace, "first_frame").copy(firstFrame = true, live = isLive, code = 0)

    fun copyWithFlag(trace: PlayQuality, isLive: Boolean) = withFirstFrame(trace, isLive)

    fun reportFail(trace: PlayQuality, code: Int) = report(fail(step(trace, "fail"), code))

    /** Ends the trace with a code when no fresh start follows (resume, mirror replay). */
    fun finishTrace(trace: PlayQuality, code: Int) = report(fail(step(trace, "finish"), code))

    fun record(trace: PlayQuality) = report(trace)

    fun report(trace: PlayQuality) {
        val params = JSONObject().apply {
            put("entry", trace.entry)
            put("is_bdlink", trace.bdLink)
            put("app_id", trace.aid)
            put("scene_id", trace.sceneId)
            put("url", trace.url)
            put("message", trace.message)
            put("stage", trace.stage)
            put("code", trace.code)
            put("same_video", trace.sameVideo)
            put("is_started", trace.started)
            put("is_consistent", trace.consistent)
            put("is_live", trace.live)
            put("is_switch", trace.switch)
            put("first_frame", trace.firstFrame)
            put("duration", trace.stageTime - trace.createTime)
        }
        CastEventReporter.reportCommonEvent("cast_sink_play_quality", params)
    }
}
