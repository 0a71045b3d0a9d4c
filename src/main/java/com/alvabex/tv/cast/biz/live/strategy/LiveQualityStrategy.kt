/*
 * Picks the live stream quality automatically while it plays on the cast sink. It can step down
 * one level at start, right away or after a delay. It can step down once during play when stalls
 * come too often, and step back up later when stalls have eased. All state lives in this singleton
 * and is shared by the player status callback and three main-handler tasks, so start must be
 * called before status events arrive and stop must run between sessions to clear flags and cancel
 * the pending tasks.
 */
package com.alvabex.tv.cast.biz.live.strategy

import com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData
import com.bytedance.android.purelive.api.callback.DataType
import com.bytedance.android.purelive.api.model.PureLivePlayerStatus
import com.bytedance.ott.common.bean.CastQualityInfo
import com.alvabex.hostcommon.proxy.utils.ToastUtils
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.utility.GlobalHandler

object LiveQualityStrategy {
    private var executor: LivePlayStrategy? = null
    private var prepared = false
    private var stopped = false
    private var stalled = false
    /**
     * Set when the start quality was chosen by a start-phase downgrade or a manual resolution. It
     * blocks the in-play downgrade and lets LOADING mark stalled for check2Task.
     */
    private var switched = false
    /**
     * Set by check2Task once it has run, so start-phase compensation happens at most once per
     * session.
     */
    private var upgradeBlocked = false
    private var downgraded = false
    /**
     * Set by the in-play downgrade; isRecoveryAllowed returns false until it is set, so only that
     * downgrade can later be undone.
     */
    private var compensating = false
    private var recovering = false
    private var toastShown = false

    // 用于记录卡顿情况
    private var loadingStartTime = 0L // 仅记录时间戳，不记录是否开始加载（缺省值0L为未开始）
    private var lastSwitchTime = 0L // 上一次自动切换时间

    /**
     * The JSON config comes from a feature flag; a null parse result or any thrown error falls
     * back to default PlayQualityConfig values.
     */
    private val config =
        try {
            CastHostUtils.getGson().fromJson(
            CastFeatureFlags.getCastLivePlayStrategyConfig(),
            PlayQualityConfig::class.java
        ) ?: PlayQualityConfig()
        } catch (e: Throwable) {
            PlayQualityConfig()
        }

    /**
     * These flags are read once when the object is created, so later flag changes take effect only
     * in a new process.
     */
    private val autoSwitchEnabled = CastFeatureFlags.isCastStartPlayDowngradeEnabled()
    private val stallDetectEnabled = CastFeatureFlags.isCastPlayingDowngradeEnabled()
    private val recoveryEnabled = CastFeatureFlags.isCastPlayingUpgradeEnabled()

    /**
     * Each entry is (loading start time, stall duration) in ms. Entries are appended in time order
     * and only when the stall lasted at least playingDowngradeSingleStallDuration.
     */
    private val stallRecords = mutableListOf<Pair<Long, Long>>()

    /**
     * This is loaded from shared preferences and is not reset by stop, so a manual change
     * suppresses auto switching across sessions until the cooldowns pass.
     */
    private var lastManualAdjustTime =
        CastHostUtils.getLongOfSharedPref(
            "sp_cast_live_play_config",
            "key_cast_manual_adjust_quality_time_stamp",
            0L
        )

    fun start(
        executor: LivePlayStrategy,
        manualResolution: Boolean,
    ) {
        this.executor = executor
        stopped = false
        // A manual resolution counts as already switched, which turns off start downgrade and
        // in-play downgrade for this session.
        if (manualResolution) {
            switched = true
            return
        }
        if (!canAutoDowngrade()) return
        // A threshold of zero or less lowers the quality on the entity before playback starts; a
        // positive threshold waits that many ms and lowers it only if the player has not reached
        // PREPARED by then.
        if (config.startPlayDowngradeThreshold <= 0) {
            val lowerQuality = findLowerQuality() ?: return
            val current = executor.livePlayEntity?.quality
            executor.livePlayEntity?.quality = lowerQuality.toQuality()
            CastEventReporter.reportFirstFrameReduce(
                current?.sdkKey,
                lowerQuality.sdkKey,
                SinkVideoPlayerControllerProxy.getPlayInfo()
            )
            switched = true
        } else {
            GlobalHandler.getMainHandler().postDelayed(
                check1Task,
                config.startPlayDowngradeThreshold
            )
        }
    }

    fun stop() {
        executor = null
        prepared = false
        stalled = false
        switched = false
        upgradeBlocked = false
        downgraded = false
        compensating = false
        recovering = false
        toastShown = false
        loadingStartTime = 0L
        lastSwitchTime = 0L
        stallRecords.clear()
        // check1Task reads stopped, so a task still queued on the handler quits after stop.
        stopped = true
        // 清理任务
        GlobalHandler.getMainHandler().removeCallbacks(check1Task)
        GlobalHandler.getMainHandler().removeCallbacks(check2Task)
        GlobalHandler.getMainHandler().removeCallbacks(check4Task)
    }

    /**
     * 播放器状态变更回调，用于判断卡顿情况
     *
     * @param dataType 状态类型
     * @param data 状态数据
     */
    fun onPlayerStatusChanged(
        dataType: DataType,
        data: Any,
    ) {
        when (dataType) {
            DataType.PLAYER_STATUS -> {
                if (data == PureLivePlayerStatus.PREPARED) {
                    prepared = true
                    GlobalHandler.getMainHandler().removeCallbacks(check1Task)
                    // Compensation is scheduled only after a start-phase downgrade, and only while
                    // check2Task has not run yet.
                    if (switched && !upgradeBlocked && config.startPlayDowngradeCompensateThreshold > 0L) {
                        GlobalHandler.getMainHandler().postDelayed(
                            check2Task,
                            config.startPlayDowngradeCompensateThreshold
                        )
                    }
                    // A pending LOADING span is closed here as well as on RESUME, so a stall that
                    // ends in a re-prepare is still recorded.
                    if (loadingStartTime > 0L) {
                        val stallDuration = System.currentTimeMillis() - loadingStartTime
                        if (stallDuration >= config.playingDowngradeSingleStallDuration) {
                            stallRecords.add(Pair(loadingStartTime, stallDuration))
                        }
                        loadingStartTime = 0L
                    }
                } else if (data == PureLivePlayerStatus.LOADING) {
                    if (switched) {
                        // A LOADING event after a start-phase switch tells check2Task to warn the
                        // user instead of moving back up.
                        stalled = true
                    }
                    if (prepared && isStallFrequent()) {
                        // If the user changed quality manually within the cooldown, the code only
                        // suggests a lower quality, once per session, and never switches by
                        // itself.
                        if (!isCooldownOver(config.playingDowngradeManualAdjustThreshold)) {
                            if (!toastShown) {
                                CastEventReporter.reportVideoPlayReduceToast(
                                    SinkVideoPlayerControllerProxy.getPlayInfo()
                                )
                                ToastUtils.showCenterToast(
                                    CastHostUtils.getHostApplication().applicationContext,
                                    "当前网络卡顿，建议降低清晰度观看"
                                )
                                toastShown = true
                            }
                        } else if (!downgraded && !switched) {
                            val fromSdkKey = getCurrentSdkKey()
                            // With no lower level, returning here also skips recording the start
                            // of this loading span.
                            val toQuality = findLowerQuality() ?: return
                            executor?.switchQuality(toQuality, false)
                            downgraded = true
                            compensating = true
                            lastSwitchTime = System.currentTimeMillis()
                            CastEventReporter.reportVideoPlayReduce(
                                fromSdkKey,
                                toQuality.sdkKey,
                                SinkVideoPlayerControllerProxy.getPlayInfo()
                            )
                            ToastUtils.showCenterToast(
                                CastHostUtils.getHostApplication().applicationContext,
                                "当前网络卡顿，已为你自动切换至${toQuality.name}"
                            )
                            if (recoveryEnabled && config.playingUpgradeStallPeriodThreshold > 0L) {
                                GlobalHandler.getMainHandler().postDelayed(
                                    check4Task,
                                    config.playingUpgradeStallPeriodThreshold
                                )
                            }
                        }
                    }
                    // Every LOADING event starts a new span, so a second LOADING before PREPARED
                    // or RESUME moves the span's start forward.
                    loadingStartTime = System.currentTimeMillis()
                } else if (data == PureLivePlayerStatus.RESUME && loadingStartTime > 0L) {
                    val stallDuration = System.currentTimeMillis() - loadingStartTime
                    if (stallDuration >= config.playingDowngradeSingleStallDuration) {
                        stallRecords.add(Pair(loadingStartTime, stallDuration))
                    }
                    loadingStartTime = 0L
                }
            }

            else -> {

            }
        }
    }

    fun saveManualAdjustTime() {
        lastManualAdjustTime = System.currentTimeMillis()
        CastHostUtils.putLongOfSharedPref(
            "sp_cast_live_play_config",
            "key_cast_manual_adjust_quality_time_stamp",
            lastManualAdjustTime
        )
    }

    /** 检查是否可以自动降档-开播阶段降档 */
    private fun canAutoDowngrade(): Boolean {
        // Start downgrade needs the flag, no prior switch, a lower level to exist, and the
        // manual-adjust cooldown to have passed.
        return autoSwitchEnabled && !switched && findLowerQuality() != null && isCooldownOver(config.startPlayDowngradeManualAdjustThreshold)
    }

    /** 检查一段时间内的卡顿次数是否达到阈值 */
    private fun isStallFrequent(): Boolean {
        if (!stallDetectEnabled) return false
        if (findLowerQuality() == null) return false
        val size = stallRecords.size
        if (size < config.playingDowngradeStallNumberThreshold) return false
        // With a threshold of 3 and 5 records, index is 2, so the check passes only if the
        // third-newest stall began within playingDowngradeStallPeriodThreshold ms of now. A
        // threshold of 0 makes index equal size and returns false.
        val index = size - config.playingDowngradeStallNumberThreshold
        if (index < 0 || size <= index) return false
        if (System.currentTimeMillis() - stallRecords[index].first > config.playingDowngradeStallPeriodThreshold) return false
        return true
    }

    /** 检查是否允许升档 */
    private fun isRecoveryAllowed(): Boolean {
        if (!compensating) return false
        val stallPeriodThreshold = config.playingUpgradeStallPeriodThreshold
        if (stallPeriodThreshold <= 0L || lastSwitchTime <= 0L) return false
        if (!isCooldownOver(config.playingUpgradeManualAdjustThreshold)) return false
        // startTime <= lastSwitchTime means a full period has not passed since the downgrade, so
        // there is not yet a whole window to judge. An empty record list also returns false.
        val startTime = System.currentTimeMillis() - stallPeriodThreshold
        if (startTime <= lastSwitchTime) return false
        if (stallRecords.isEmpty()) return false
        var sum = 0L
        // This walks from the newest record and sums the durations of stalls that began inside the
        // window. Upgrading is allowed if that total stays within
        // playingUpgradeStallTotalDurationThreshold.
        for (record in stallRecords.reversed()) {
            if (record.first < startTime) break
            sum += record.second
        }
        return sum <= config.playingUpgradeStallTotalDurationThreshold
    }

    /** 距离上次手动调整清晰度是否已超过指定天数 */
    private fun isCooldownOver(daysThreshold: Float): Boolean {
        // A last adjust time of 0 means the user never adjusted. A threshold of 1.5 days is
        // 129,600,000 ms, and any adjust within that span keeps the cooldown running.
        if (lastManualAdjustTime > 0L &&
            System.currentTimeMillis() - lastManualAdjustTime <= daysThreshold * 24 * 60 * 60 * 1000
        ) {
            return false
        }
        return true
    }

    private fun getQualityList(): List<CastQualityInfo>? {
        return SinkVideoPlayerControllerProxy.getPlayInfo()?.liveInfo
            ?.qualityInfo?.supportQualityList
    }

    private fun getCurrentSdkKey(): String? {
        return executor?.livePlayEntity?.quality?.sdkKey
    }

    private fun findLowerQuality(): CastQualityInfo? {
        val currentSdkKey = getCurrentSdkKey()
        // The support list is reversed, so index + 1 gives the entry just before the current one
        // in the original order. If the current key is missing, the index stays at size and the
        // result is null.
        val qualityList = getQualityList()?.reversed()
        if (qualityList.isNullOrEmpty() || currentSdkKey.isNullOrEmpty() || qualityList.size < 2) return null
        var currentIndex = qualityList.size
        for (index in qualityList.indices) {
            if (currentSdkKey == qualityList[index].sdkKey) {
                currentIndex = index
                break
            }
        }
        return qualityList.getOrNull(currentIndex + 1)
    }

    /**
     * This uses the same search as findLowerQuality but on the list in its original order, so it
     * returns the entry just after the current one. It returns null if the key is missing, the key
     * is last, or the list has fewer than two entries.
     */
    private fun findHigherQuality(): CastQualityInfo? {
        val currentSdkKey = getCurrentSdkKey()
        val qualityList = getQualityList()
        if (qualityList.isNullOrEmpty() || currentSdkKey.isNullOrEmpty() || qualityList.size < 2) return null
        var currentIndex = qualityList.size
        for (index in qualityList.indices) {
            if (currentSdkKey == qualityList[index].sdkKey) {
                currentIndex = index
                break
            }
        }
        return qualityList.getOrNull(currentIndex + 1)
    }

    private fun CastQualityInfo.toQuality(): LiveCoreSDKData.Quality {
        val info = this
        return LiveCoreSDKData.Quality().apply {
            name = info.name
            sdkKey = info.sdkKey
            resolution = info.resolution
            level = info.level
            encodeFormat = info.encodeFormat
        }
    }

    private object check1Task : Runnable {
        override fun run() {
            // Playback already prepared, or the session stopped, means the delayed start downgrade
            // is no longer needed.
            if (prepared || stopped) return
            val fromSdkKey = getCurrentSdkKey()
            val toQuality = findLowerQuality() ?: return
            val playEntity = executor?.livePlayEntity
            playEntity?.quality = toQuality.toQuality()
            // The lowered quality is written into the play entity and playback is restarted with
            // it, because the stream has not produced a first frame yet.
            executor?.restart(playEntity, true)
            CastEventReporter.reportFirstFrameReduce(
                fromSdkKey, toQuality.sdkKey, SinkVideoPlayerControllerProxy.getPlayInfo()
            )
        }
    }

    private object check2Task : Runnable {
        override fun run() {
            // A stall after the start downgrade only shows a toast. With no stall, the quality
            // goes one level up. Either way upgradeBlocked is then set.
            if (upgradeBlocked) return
            if (stalled) {
                ToastUtils.showCenterToast(
                    CastHostUtils.getHostApplication().applicationContext,
                    "当前网络卡顿，自动降低清晰度观看"
                )
            } else {
                val fromSdkKey = getCurrentSdkKey()
                val toQuality = findHigherQuality() ?: return
                CastEventReporter.reportFirstFrameAutoIncrease(
                    fromSdkKey,
                    toQuality.sdkKey,
                    SinkVideoPlayerControllerProxy.getPlayInfo()
                )
                executor?.switchQuality(toQuality, false)
            }
            upgradeBlocked = true
        }
    }

    private object check4Task : Runnable {
        override fun run() {
            if (recovering || !prepared) return
            val toQuality = findHigherQuality() ?: return
            // While recovery is not allowed, the task reposts itself every
            // playingUpgradeStallPeriodThreshold ms until prepared is cleared, recovery succeeds,
            // or stop removes it.
            if (!isRecoveryAllowed()) {
                GlobalHandler.getMainHandler().postDelayed(
                    check4Task,
                    config.playingUpgradeStallPeriodThreshold
                )
                return
            }
            val fromSdkKey = getCurrentSdkKey()
            executor?.switchQuality(toQuality, false)
            // recovering makes any later run quit at once, and clearing the records starts stall
            // counting fresh at the new quality.
            recovering = true
            stallRecords.clear()
            CastEventReporter.reportVideoPlayIncrease(
                fromSdkKey,
                toQuality.sdkKey,
                SinkVideoPlayerControllerProxy.getPlayInfo()
            )
            ToastUtils.showCenterToast(
                CastHostUtils.getHostApplication().applicationContext,
                "当前网络良好，已为你自动切换至${toQuality.name}"
            )
        }
    }
}
