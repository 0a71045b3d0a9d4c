package com.alvabex.tv.cast.bizpluginproxy

import android.net.Uri
import android.webkit.WebView
import com.bytedance.scene.Scene
import com.alvabex.tv.plugin.projectcast.CastAbility
import com.alvabex.tv.plugin.projectcast.DeviceName

/**
 * Forwards every CastAbility call to the PluginHost member of the same name; getCloudBindScene
 * reaches getScene.
 */
internal class CastAbilityImplProxy(private val pluginHost: PluginHost) : CastAbility {

    override fun getCloudBindScene(): Scene {
        return pluginHost.scene
    }

    /**
     * The Boolean result comes unchanged from PluginHost.parseCastCommand, including for a null
     * uri.
     */
    override fun parseCastCommand(uri: Uri?): Boolean {
        return pluginHost.parseCastCommand(uri)
    }

    override fun sendWebEvent(data: String, view: WebView?) {
        pluginHost.sendWebEvent(data, view)
    }

    override fun sendCastHeartBeatEvent(value: Int) {
        pluginHost.sendCastHeartBeatEvent(value)
    }

    override fun sendAsyncCastEnvEvent() {
        pluginHost.sendAsyncCastEnvEvent()
    }

    override fun changeDeviceName(name: DeviceName) {
        pluginHost.changeDeviceName(name.value)
    }
}
