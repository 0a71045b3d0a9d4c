package com.alvabex.tv.cast.initializer.utils

import android.util.Log

/**
 * The plug-in's own log lines, written to android.util.Log under the caller's tag.
 */
object CastLogger {
    // The form Java and Kotlin callers use: CastLogger.instance.member().
    @JvmField val instance = this

    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    // Long-connection trouble (not connected, a failed send).
    fun te(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
