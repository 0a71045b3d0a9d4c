/*
 * Answers two version gates: one uses the plugin application's own version code, the other the
 * cast plugin's version code read through Mira. Both compare against fixed thresholds each time
 * they are called.
 */
package com.alvabex.tv.cast.bizpluginproxy

import com.bytedance.mira.Mira
import com.bytedance.mira.plugin.Plugin
import com.alvabex.tv.plugin.common.app.AbsPluginApplication

object PluginVersionChecker {
    // The forms callers use: PluginVersionChecker.instance.isPluginVersionSupported (Kotlin property, Java call).
    @JvmField val instance = this
    @get:JvmName("pluginVersionSupported") val isPluginVersionSupported get() = isPluginVersionSupported()

    // 宿主插件版本需不低于 4240003
    fun isPluginVersionSupported(): Boolean {
        return AbsPluginApplication.getInst().pluginVersionCode >= 4240003
    }

    private fun getCastPluginVersionCode(): Int {
        return try {
            val plugin: Plugin? = Mira.getPlugin("com.alvabex.tv.cast")
            // A missing plugin or any thrown error gives -1, which always fails the threshold
            // comparison below.
            plugin?.mVersionCode ?: -1
        } catch (e: Throwable) {
            -1
        }
    }

    // 最低版本限制，需要最低 4.24.000 版本
    fun isCastPluginVersionSupported(): Boolean {
        return getCastPluginVersionCode() >= 4240000
    }
}
