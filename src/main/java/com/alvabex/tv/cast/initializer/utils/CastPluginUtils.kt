/*
 * Gathers static helpers for the cast player: Mira plugin version lookups, a Lelink upgrade check
 * and reload, feature switches, and device and playback checks. Most of them wrap their work in
 * runCatching or runSafely, so an exception becomes a fixed default such as 0, -1 or false.
 * applyLelinkUpgrade relies on isLelinkUpgradePending.
 */
package com.alvabex.tv.cast.initializer.utils

import android.app.ActivityManager
import android.content.Context
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.mira.Mira
import com.bytedance.mira.plugin.PluginManager
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.utils.LeBoHelper
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy

/**
 * 投屏插件工具类
 * 
 * 提供插件版本信息查询、状态检查和便捷运行方法
 */
object CastPluginUtils {

    // ==================== 版本查询 ====================

    fun getCastVersionCode(): Int = runCatching {
        // Returns 0 both when the plugin is not loaded and when the lookup throws. The sibling
        // below returns -1 for the same cases.
        Mira.getPlugin("com.alvabex.tv.cast")?.mVersionCode ?: 0
    }.getOrDefault(0)

    fun getCastVersionCodeOrNegative(): Int = runCatching {
        Mira.getPlugin("com.alvabex.tv.cast")?.mVersionCode ?: -1
    }.getOrDefault(-1)

    fun getPluginVersionCode(): Int = runCatching {
        Mira.getPlugin("com.alvabex.tv.plugin")?.mVersionCode ?: -1
    }.getOrDefault(-1)

    fun getLelinkVersionCode(): Int = runCatching {
        Mira.getPlugin("com.alvabex.tv.lelink")?.mVersionCode ?: -1
    }.getOrDefault(-1)

    // ==================== 状态检查 ====================

    /**
     * 检查 Lelink 插件是否有待生效的升级
     * 
     * @return true 表示已安装版本低于 Mira 中的版本
     */
    fun isLelinkUpgradePending(): Boolean {
        var result = false
        runSafely {
            val current = PluginManager.getInstance().getPlugin("com.alvabex.tv.lelink")
            val pending = Mira.getPlugin("com.alvabex.tv.lelink")
            // All four conditions must hold. For example, installed 5 and Mira 7 gives true, while
            // a missing plugin or any version of 0 or less gives false. An exception leaves result
            // false.
            result = current != null && pending != null &&
                current.mVersionCode > 0 &&
                pending.mVersionCode > 0 &&
                current.mVersionCode < pending.mVersionCode
        }
        return result
    }

    /**
     * 检查并应用 Lelink 升级
     * 
     * @return true 表示执行了升级
     */
    fun applyLelinkUpgrade(): Boolean {
        var applied = false
        if (isLelinkUpgradePending()) {
            runSafely {
                LeBoHelper.reloadLeBoPlugin()
                // Set only after reloadLeBoPlugin returns normally, so a reload that throws
                // reports false.
                applied = true
            }
        }
        return applied
    }

    /**
     * 读取设置中的开关，失败时回退到本地开关
     */
    fun isCastAvailable(): Boolean = runCatching {
        // Any exception from the settings read falls back to the local flag instead of returning
        // false.
        PlayerSettingsProxy.isCastLandVideoOpen4K30()
    }.getOrElse {
        CastFeatureFlags.isLandVideo4K30Enabled()
    }

    // ==================== 便捷方法 ====================

    /**
     * 安全运行代码块，捕获异常
     */
    fun runSafely(block: () -> Unit) {
        // Failures are caught and not rethrown, so the caller gets no sign that the block failed.
        runCatching { block() }.onFailure {
            block.javaClass.name
            it.toString()
        }
    }

    /**
     * 在后台线程运行
     */
    fun runInBackground(block: () -> Unit) {
        // Each call starts a new thread named ott_cast, and exceptions from block stay on that
        // thread.
        ThreadPlus(Runnable { runSafely(block) }, "ott_cast", true).start()
    }

    // ==================== 条件判断 ====================

    /**
     * 检查 4K 超清是否开启
     */
    fun isCastSupported(): Boolean = runCatching {
        // Order matters here. The white flag wins over the black flag, and the settings value
        // decides only when neither flag is set. A throw gives false.
        when {
            CastFeatureFlags.isCast4k30fpsWhite() -> false
            CastFeatureFlags.isCast4k30fpsBlack() -> true
            else -> PlayerSettingsProxy.is4K30Black()
        }
    }.getOrDefault(false)

    /**
     * A device the system counts as low on memory. Any failure gives false.
     */
    fun isLowPerformanceDevice(): Boolean = runCatching {
        (CastHostUtils.getHostApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
    }.getOrDefault(false)

    fun isCastFeatureOn(): Boolean = CastFeatureFlags.isLandVideoH265Enabled()

    fun isCastFeatureAltOn(): Boolean = CastFeatureFlags.isLandVideo1080pPlusEnabled()

    /**
     * 检查是否为镜像投屏模式
     */
    fun isMirrorMode(): Boolean {
        // A null playInfo or playConfig makes the comparison false.
        val playInfo = SinkVideoPlayerControllerProxy.playInfo
        return playInfo?.playConfig?.uiType == 3
    }
}
