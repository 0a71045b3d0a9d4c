/*
 * Reads player defaults, such as device tier, H.265 and 4K30 switches and decoder choice, from one
 * of two sources. The source depends on whether the plugin version is supported. When it is, every
 * getter asks the cast service's settings object. Otherwise it asks the static
 * PlayerLocalDefaultSettings. The choice is made once, when the object is first touched.
 */
package com.alvabex.tv.cast.bizpluginproxy

import com.alvabex.tv.plugin.common.settings.PlayerLocalDefaultSettings
import com.alvabex.tv.plugin.service.cast.ICastPlayerLocalDefaultSettings
import com.alvabex.tv.plugin.service.cast.ICastService
import com.jupiter.builddependencies.dependency.ServiceManager
import kotlin.jvm.JvmStatic

object PlayerSettingsProxy {
    // The form Java and Kotlin callers use: PlayerSettingsProxy.instance.member().
    @JvmField val instance = this
    /**
     * Read once at object initialisation and never refreshed, so a later change in plugin version
     * support does not switch the source for this process.
     */
    private val castMode = PluginVersionChecker.instance.isPluginVersionSupported
    /**
     * Filled on the first cast-mode getter call and reused after that; local mode never touches
     * it.
     */
    private var cachedSettings: Any? = null

    private fun getPlayerSettings(): ICastPlayerLocalDefaultSettings {
        if (cachedSettings == null) {
            // Throws if ServiceManager returns null for ICastService; only reached when castMode
            // is true.
            cachedSettings = ServiceManager.getService(ICastService::class.java)!!.playerLocalDefaultSettings
        }
        // The cast always succeeds because the field is only ever assigned from
        // playerLocalDefaultSettings.
        return cachedSettings as ICastPlayerLocalDefaultSettings
    }

    fun isLowerDevice(): Boolean {
        return if (castMode) getPlayerSettings().isLowerDevice() else PlayerLocalDefaultSettings.isLowerDevice()
    }

    fun isCastLandVideoOpen4K30(): Boolean {
        return if (castMode) getPlayerSettings().isCastLandVideoOpen4K30() else PlayerLocalDefaultSettings.isCastLandVideoOpen4K30()
    }

    @JvmStatic
    fun isLandVideoOpenH265(): Boolean {
        return if (castMode) getPlayerSettings().isLandVideoOpenH265() else PlayerLocalDefaultSettings.isLandVideoOpenH265()
    }

    fun isPortVideoOpenH265(): Boolean {
        return if (castMode) getPlayerSettings().isPortVideoOpenH265() else PlayerLocalDefaultSettings.isPortVideoOpenH265()
    }

    fun landVideoOSPlayer(): Boolean {
        return if (castMode) getPlayerSettings().landVideoOSPlayer() else PlayerLocalDefaultSettings.landVideoOSPlayer()
    }

    fun landVideoSoftDecode(): Boolean {
        return if (castMode) getPlayerSettings().landVideoSoftDecode() else PlayerLocalDefaultSettings.landVideoSoftDecode()
    }

    fun isShortVideoMp4BashOpened(): Boolean {
        return if (castMode) getPlayerSettings().isShortVideoMp4BashOpened() else PlayerLocalDefaultSettings.isShortVideoMp4BashOpened()
    }

    fun is4K30Black(): Boolean {
        return if (castMode) getPlayerSettings().is4K30Black() else PlayerLocalDefaultSettings.is4K30Black()
    }
}
