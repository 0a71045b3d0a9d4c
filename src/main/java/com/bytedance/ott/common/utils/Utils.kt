/*
 * Shared threading and string helpers. They provide a main-thread handler and a single worker
 * thread that starts lazily on first use. Wrappers run blocks on the UI or worker thread and log
 * anything thrown, alongside small checks for URLs and protocols.
 */
package com.bytedance.ott.common.utils

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.text.TextUtils
import com.bytedance.ott.common.bean.ProtocolType
import com.bytedance.ott.common.log.OttLogger

val mainHandler: Handler = Handler(Looper.getMainLooper())

@Volatile
private var innerWorkHandler: Handler? = null

private val handlerThread = HandlerThread("ott_cast")

private val lock = Any()

/**
 * Double-checked locking: the volatile read skips the lock once the handler exists, and the
 * recheck under the lock ensures start runs only once, since starting a HandlerThread twice
 * throws.
 */
fun workHandler(): Handler? {
    if (innerWorkHandler != null) {
        return innerWorkHandler
    }
    synchronized(lock, fun() {
        if (innerWorkHandler == null) {
            handlerThread.start()
            innerWorkHandler = Handler(handlerThread.looper)
        }
    })
    return innerWorkHandler
}


fun runOnUIThread(block: () -> Unit) {
    // Runs inline when already on the main looper, otherwise posts it, so the block may run after
    // this function returns.
    if (Looper.getMainLooper() != Looper.myLooper()) {
        mainHandler.post { block.invoke() }
    } else {
        block.invoke()
    }
}

fun safeRun(block: () -> Unit) {
    try {
        block.invoke()
    } catch (th: Throwable) {
        OttLogger.logger.e(block.javaClass.name, th.toString())
    }
}

/**
 * Each throwable from block is logged under the lambda's class name instead of ending the worker
 * thread.
 */
fun safeRunOnWorkerThread(block: () -> Unit) {
    workHandler()?.post {
        safeRun(block)
    }
}

fun isHttpUrl(url: String?): Boolean {
    // Only a prefix test, so any string beginning with "http" passes, including https URLs; a null
    // URL gives false.
    return (url?.startsWith("http") == true) || (url?.startsWith("https") == true)
}

fun isByteCastProtocol(protocol: String): Boolean {
    return protocol == ProtocolType.BDDLNA.value
            || protocol == ProtocolType.BDLINK.value
            || protocol == ProtocolType.LELINK.value
}

/**
 * Adds "?" when the URL has none, and "&" unless it already ends in "?" or "&"; e.g. "a?b=1" with
 * k and v gives "a?b=1&k=v". Key and value are appended unencoded, and an empty url, key or value
 * returns url unchanged.
 */
fun addQuery(url: String, key: String, value: String): String {
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value) || TextUtils.isEmpty(url)) {
        return url
    }
    val newUrl = StringBuilder(url)
    if (!url.contains("?")) {
        newUrl.append("?")
    }
    val last = newUrl.last()
    if (last != '&' && last != '?') {
        newUrl.append("&")
    }
    return newUrl.append(key).append("=").append(value).toString()
}

// Skips the two innermost frames; unless simple is set, frames of default-argument bridges are left out
fun currentStackTrace(limit: Int = 5, simple: Boolean = false): String {
    val sb = StringBuilder()
    var length = 0
    var countTrace = 0
    Throwable().stackTrace.forEach {
        length++
        if (countTrace >= limit) {
            return@forEach
        }
        if (length > 2) {
            if (!simple && it.toString().lastIndexOf("\$default") != -1) {
                return@forEach
            }
            sb.append("${it}\n")
            countTrace++
        }
    }
    return sb.toString()
}
