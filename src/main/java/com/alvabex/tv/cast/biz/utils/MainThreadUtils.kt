/*
 * Helpers for running work on the main thread, swallowing exceptions from a block, checking the
 * installed plugin's version code, and reading the cast content type from the current play info's
 * business extras. The content-type checks each read the extras again through getCastExtra on
 * every call, so they reflect whatever play info the proxy returns at that moment.
 */
package com.alvabex.tv.cast.biz.utils

import android.os.Handler
import android.os.Looper

import com.bytedance.mira.Mira
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy

import org.json.JSONObject

private val mainHandler = Handler(Looper.getMainLooper())

/**
 * Runs the block inline when already on the main looper, so it finishes before the call returns;
 * otherwise it is queued and runs later.
 */
fun runOnMain(block: () -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) {
        block()
    } else {
        mainHandler.post(block)
    }
}

/**
 * Always posts, even from the main thread, so the block never runs before delay milliseconds pass.
 */
fun runOnMainDelayed(block: () -> Unit, delay: Long) {
    mainHandler.postDelayed(block, delay)
}

/**
 * Any Throwable from the block is caught and dropped, so callers see no failure.
 */
fun runSafely(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        block::class.java.name
        e.toString()
    }
}

fun runSafelyCatching(block: () -> Unit, exceptionBlock: (Throwable) -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        exceptionBlock(e)
        block::class.java.name
        e.toString()
    }
}

/**
 * Returns false when the plugin lookup throws, because runSafely swallows the error and result
 * keeps its initial value.
 */
fun isPluginVersionAtLeast(versionCode: Int): Boolean {
    var result = false
    runSafely {
        result = Mira.getPlugin("com.alvabex.tv.plugin").mVersionCode >= versionCode
    }
    return result
}

fun getCastExtra(): JSONObject? {
    return SinkVideoPlayerControllerProxy.getPlayInfo()?.extras?.get("__tv_business_extra__") as? JSONObject
}

fun isContentTypeOne(): Boolean {
    val castExtra = getCastExtra()
    // A missing key gives optInt's default of 0, so absent extras or an absent type both read as
    // false.
    return castExtra != null && castExtra.optInt("cast_content_type") == 1
}

fun isContentTypeTwo(): Boolean {
    val castExtra = getCastExtra()
    return castExtra != null && castExtra.optInt("cast_content_type") == 2
}
