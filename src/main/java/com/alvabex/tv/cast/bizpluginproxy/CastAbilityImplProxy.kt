package com.alvabex.tv.cast.bizpluginproxy

import android.net.Uri
import android.webkit.WebView
import com.bytedance.scene.Scene
import com.alvabex.tv.plugin.projectcast.CastAbility
import com.alvabex.tv.plugin.projectcast.DeviceName

/**
 * Forwards every CastAbility call to a single PluginHost member; the host-facing method names do
 * not mirror the PluginHost members they reach.
 */
internal class CastAbilityImplProxy(private val castAbilityProxy: PluginHost) : CastAbility {

    override fun getCloudBindScene(): Scene {
        return castAbilityProxy.scene
    }

    /**
     * The Boolean result comes unchanged from PluginHost.shouldOverrideUrl, including for a null
     * uri.
     */
    override fun parseCastCommand(uri: Uri?): Boolean {
        return castAbilityProxy.shouldOverrideUrl(uri)
    }

    override fun sendWebEvent(data: String, view: WebView?) {
        castAbilityProxy.attachWebView(data, view)
    }

    override fun sendCastHeartBeatEvent(value: Int) {
        castAbilityProxy.setWindowMode(value)
    }

    override fun sendAsyncCastEnvEvent() {
        castAbilityProxy.onDestroy()
    }

    override fun changeDeviceName(name: DeviceName) {
        castAbilityProxy.loadUrl(name.value)
    }
}
