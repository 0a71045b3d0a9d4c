package com.alvabex.tv.cast.biz.playquality

import android.os.SystemClock

/**
 * The quality trace of one play, kept in VideoInfo2.extras["castPlayTrace"]. It is never changed
 * in place: each step of PlayQualityUtils returns a copy, which the caller stores back.
 *
 * entry is where the play came from ("sink", "cloud", "hisense", "schema"); stage names the last
 * step; code is the result: -1 while the play is being set up, 0 once the first frame shows, and
 * any other value is the failure or end code of the step that set it.
 */
data class PlayQuality(
    val entry: String,
    val bdLink: Boolean,
    val aid: Int = 0,
    val sceneId: Int = 0,
    val url: String = "",
    val message: String = "",
    val stage: String = "build",
    val code: Int = -1,
    val sameVideo: Boolean = false,
    val started: Boolean = false,
    val consistent: Boolean = false,
    val live: Boolean = false,
    val switch: Boolean = false,
    val firstFrame: Boolean = false,
    val createTime: Long = SystemClock.elapsedRealtime(),
    val stageTime: Long = createTime
)
