/*
 * Tracks live rooms whose streams are pre-pulled through the live SDK, keyed by room id with a
 * value of 1 (normal) or 2 (high). It separately remembers which room ids have already had their
 * stream host resolved. preload is gated by canPreload and by per-priority feature flags read once
 * when the object is initialised, then hands the stream data to PrePullStreamController. Each
 * normal-priority preload first releases earlier normal-priority rooms. cancelPreload and reset
 * drop tracked rooms, and reset also releases their players from LivePlayerClientPool.
 */
package com.alvabex.tv.cast.biz.pre

import android.os.Bundle
import android.os.Looper
import com.bytedance.android.live.livepullstream.api.LivePlayerClientPool
import com.bytedance.android.livesdk.player.PrePullStreamController
import com.bytedance.android.livesdkapi.depend.model.live.LiveMode
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.ott.common.bean.VideoInfo2
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.live.playback.LiveStreamParams
import com.alvabex.tv.cast.biz.utils.isPluginVersionAtLeast
import com.alvabex.tv.cast.biz.utils.runSafely
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy
import com.alvabex.tv.cast.initializer.utils.CastLogger
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.settings.CastSinkSettings
import java.net.InetAddress
import java.net.URL

object LivePreloader {
    private const val TAG = "CastLivePre"

    /**
     * key-roomId
     * value-优先级。1表示正常优先级，2表示高优先级
     */
    private val preloadStates = HashMap<Long, Int>(16)

    //dns解析过的id
    private val dnsResolvedIds = HashSet<Long>(16)

    /**
     * Sets the room to high priority without pulling anything; while any value is 2, later preload
     * calls add nothing.
     */
    fun markHighPriority(roomId: Long) {
        preloadStates[roomId] = 2
    }

    /**
     * Only forgets the room; its pooled player is not stopped here, unlike in reset.
     */
    fun cancelPreload(roomId: Long) {
        preloadStates.remove(roomId)
        dnsResolvedIds.remove(roomId)
    }

    /**
     * DNS ids are always cleared, but tracked rooms are released and forgotten only when
     * canPreload passes, and that check may itself start live SDK initialisation.
     */
    fun reset() {
        dnsResolvedIds.clear()
        if (canPreload()) {
            runSafely {
                preloadStates.forEach {
                    LivePlayerClientPool.stopAndRelease(it.key, it.key.toString(), null)
                }
            }
            preloadStates.clear()
        }
    }

    /**
     * Evaluated once when the object is first used; any exception from the flag lookup turns
     * normal-priority preloading off for the life of the process.
     */
    private val canPreloadNormal: Boolean =
        try {
            CastFeatureFlags.instance.isCastLiveEnablePreOnSearch()
        } catch (t: Throwable) {
            false
        }

    private val canPreloadHigh =
        try {
            CastFeatureFlags.instance.isCastLiveEnablePreOnUrl()
        } catch (t: Throwable) {
            false
        }

    /**
     * Example: with map {A=1}, preload(B, 1) releases A and ends with {B=1}; with {A=2},
     * preload(B, 1) releases nothing and returns at the high-priority check, leaving {A=2}.
     * Priorities other than 1 or 2 skip both flag checks.
     */
    fun preload(playEntity: LiveStreamParams, priority: Int) {
        if (!canPreload()) {
            CastLogger.log(TAG, "liveSDK not already")
            return
        }

        if (priority == 1) {
            if (!canPreloadNormal) return
        } else if (priority == 2) {
            if (!canPreloadHigh) return
        }

        // A room already tracked is never pulled again; a repeat call can only raise its value
        // from 1 to 2.
        if (preloadStates.containsKey(playEntity.roomId)) {
            //只在低优先级变成高优先级的时候更新
            if (priority == 2) {
                preloadStates[playEntity.roomId] = 2
            }
            CastLogger.log(
                TAG,
                "video has already pre loaded, ${priority}, map[${playEntity.roomId}]=${preloadStates[playEntity.roomId]}, ${preloadStates.size}"
            )
            return
        }

        //优先级相同时，需要把之前的预加载释放，重新预加载
        if (priority == 1 && preloadStates.isNotEmpty()) {
            // Uses the explicit iterator so entries can be removed while walking the map; only
            // priority-1 entries other than the requested room are stopped and dropped.
            val it = preloadStates.iterator()
            while (it.hasNext()) {
                val entry = it.next()
                if (entry.key != playEntity.roomId && entry.value == priority) {
                    runSafely {
                        LivePlayerClientPool.stopAndRelease(
                            entry.key,
                            entry.key.toString(),
                            null
                        )
                    }
                    CastLogger.log(
                        TAG,
                        "pre loaded video removed, ${priority}, ${entry.key}, ${entry.value}"
                    )
                    it.remove()
                }
            }
        }

        //如果存在高优先级的话，直接跳过
        if (preloadStates.containsValue(2))
            return

        // Reached only when no tracked room has priority 2, so one high-priority room blocks every
        // new pre-pull.
        CastEventReporter.markPreStart(priority)
        preloadStates[playEntity.roomId] = priority
        CastLogger.log(
            TAG,
            "video is to pre loaded: ${priority}, map[${playEntity.roomId}]=${preloadStates[playEntity.roomId]}, ${preloadStates.size}"
        )

        // The room is recorded before the pull starts, so a later call for the same room returns
        // early at the containsKey check.
        runSafely {
            val roomId = playEntity.roomId
            val bundle = Bundle()
            with(bundle) {
                putString("anchor_id", playEntity.roomId.toString())
                putString(
                    "live.intent.extra.PULL_STREAM_DATA",
                    playEntity.resultStreamData
                )
                putInt(
                    "live.intent.extra.STREAM_TYPE",
                    LiveMode.VIDEO.ordinal
                )
                putString(
                    "live.intent.extra.PULL_DEFAULT_RESOLUTION",
                    playEntity.quality.sdkKey
                )
            }
            PrePullStreamController.prePullStream(roomId.toLong(), bundle)
        }
    }

    /**
     * Requires plugin version 3880000 or later and, when the low-device block flag is on, a device
     * not reported as lower-end. On the main thread, initialisation is only submitted to a
     * background thread and the result reflects the state right after submitting. On other
     * threads, init runs inline and the result is true. Any exception yields false.
     */
    @JvmStatic
    private fun canPreload(): Boolean {
        if (!isPluginVersionAtLeast(3880000)) {
            return false
        }
        if (CastFeatureFlags.instance.isBlockPrePullForLowerDevice() && PlayerSettingsProxy.instance.isLowerDevice()) {
            return false
        }
        try {
            if (CastHostUtils.instance.isLiveSdkInitialized()) {
                return true
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                ThreadPlus.submitRunnable {
                    CastHostUtils.instance.initLiveSdk(null)
                }
                return CastHostUtils.instance.isLiveSdkInitialized()
            }
            CastHostUtils.instance.initLiveSdk(null)
            return true
        } catch (t: Throwable) {
            return false
        }
    }

    /**
     * True only when last is non-null, equals playInfo, and also matches it on the live enabled
     * flag, room id and start time.
     */
    @JvmStatic
    fun isSamePlayInfo(last: VideoInfo2?, playInfo: VideoInfo2): Boolean {
        return last != null && last == playInfo
            && last.liveInfo.enabled == playInfo.liveInfo.enabled
            && last.liveInfo.roomId == playInfo.liveInfo.roomId
            && last.liveInfo.startTime == playInfo.liveInfo.startTime
    }

    /**
     * The room id is recorded before the background lookup, so each id triggers at most one lookup
     * until cancelPreload or reset removes it, even if the lookup fails. A null or empty url
     * leaves the id unrecorded.
     */
    @JvmStatic
    fun preResolveDns(url: String?, roomId: Long) {
        if (!CastSinkSettings.enablePreDNS)
            return
        if (url.isNullOrEmpty()) {
            return
        }
        if (dnsResolvedIds.contains(roomId)) {
            return
        }
        dnsResolvedIds.add(roomId)

        CastPluginUtils.runInBackground {
            InetAddress.getAllByName(URL(url).host)
            CastLogger.log(TAG, "cast live pre dns")
        }
    }
}
