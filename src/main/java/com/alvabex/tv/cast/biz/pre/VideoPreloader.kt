/*
 * Warms the video engine's cache for a cast video by queueing a preload task for the URL of its
 * target resolution, optionally resolving that URL's host ahead of time. preload uses the
 * priority-1 record kept in lastPlayInfo to decide whether a request runs. reset clears that
 * record and the set of hosts already resolved.
 */
package com.alvabex.tv.cast.biz.pre

import android.text.TextUtils
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common.utils.MD5
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.settings.CastSinkSettings
import com.ss.ttvideoengine.PreloaderURLItem
import com.ss.ttvideoengine.TTVideoEngine
import java.net.InetAddress
import java.net.URL

object VideoPreloader {
    private var lastPlayInfo: VideoInfo2? = null
    private val resolvedHosts = mutableSetOf<String>()

    fun reset() {
        resolvedHosts.clear()
        lastPlayInfo = null
    }

    /**
     * A URL that fails to parse or has no host is skipped; each host is looked up at most once
     * until reset, and the lookup result is not kept.
     */
    private fun preResolveHost(url: String) {
        if (!CastSinkSettings.enableVideoPreDNS) {
            return
        }
        val host = runCatching { URL(url).host }.getOrDefault("")
        if (host.isEmpty()) {
            return
        }
        if (resolvedHosts.contains(host)) {
            return
        }
        resolvedHosts.add(host)
        CastPluginUtils.runInBackground { InetAddress.getAllByName(host) }
    }

    /**
     * Example: preload(X, 1) queues X and records it; a following preload(Y, 2) queues nothing and
     * clears the record, so a later preload(Z, 2) queues Z. Other priorities do nothing.
     */
    fun preload(playInfo: VideoInfo2, priority: Int) {
        if (priority == 1) { //记录播放信息并预加载
            lastPlayInfo = playInfo
            preloadUrl(playInfo, priority)
        } else if (priority == 2) {
            if (lastPlayInfo == null) { //之前没有优先级1的预加载时才预加载
                preloadUrl(playInfo, priority)
            }
            lastPlayInfo = null
        }
    }

    private fun preloadUrl(playInfo: VideoInfo2, priority: Int) {
        if (!CastSinkSettings.enableCastDataLoader) {
            return
        }
        if (!CastHostUtils.instance.isTTEngineDataLoaderReady()) {
            return
        }
        val resolution = playInfo.targetResolution
        if (TextUtils.isEmpty(resolution)) {
            return
        }
        // No matching resolution entry, or an empty URL, ends without a task.
        val resInfo = playInfo.resolutionInfoList.firstOrNull { it.resolution == resolution }
        resInfo?.let {
            val url = resInfo.url ?: ""
            if (TextUtils.isEmpty(url)) {
                return
            }
            preResolveHost(url)
            // Priority 1 asks for twice the configured size: with castPreloadSize 800, the task
            // size is 1600 for priority 1 and 800 otherwise. The task key is the MD5 hex of the
            // URL, so a repeated URL gets the same key.
            val priorityLev = if (priority == 1) 2 else 1
            val item = PreloaderURLItem(
                MD5.md5Hex(url),
                "",
                CastSinkSettings.castPreloadSize.toLong() * priorityLev,
                arrayOf(url)
            )
            // The engine priority level is fixed at 100 whatever the caller's priority.
            item.setPriorityLevel(100)
            TTVideoEngine.addTask(item)
        }
    }
}
