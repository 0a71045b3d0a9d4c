/*
 * Implements the plugin host interface by forwarding each call to a cast helper. Web events go to
 * the sink forwarder, command URIs to the schema parser, and environment and heartbeat reports to
 * the event reporter. Scene requests get a new cloud-binding scene. Renaming the device is the
 * only call handed to a separate thread.
 */
package com.alvabex.tv.cast

import android.net.Uri
import android.webkit.WebView
import com.bytedance.common.utility.concurrent.ThreadPlus
import com.bytedance.ott.sink.SinkFacade
import com.bytedance.scene.Scene
import com.alvabex.tv.cast.biz.cloud.CloudBindScene
import com.alvabex.tv.cast.biz.event.CastEventReporter
import com.alvabex.tv.cast.biz.hisense.HisenseSchemaHelper
import com.alvabex.tv.cast.bizpluginproxy.PluginHost
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils
import com.alvabex.tv.cast.initializer.webcast.WebcastEventForwarder

class CastPluginImpl : PluginHost {
    override fun changeDeviceName(deviceName: String) {
        // The name is set on its own thread rather than the caller's, wrapped in runSafely.
        SdkStartThread(deviceName).start()
    }

    override fun getScene(): Scene {
        return CloudBindScene()
    }

    override fun sendWebEvent(data: String, webView: WebView?) {
        WebcastEventForwarder.forwardToSink(data)
    }

    override fun parseCastCommand(url: Uri?): Boolean {
        return HisenseSchemaHelper.parseCommand(url)
    }

    override fun sendAsyncCastEnvEvent() {
        CastEventReporter.startEnvReport()
    }

    override fun sendCastHeartBeatEvent(type: Int) {
        CastEventReporter.reportHeartbeat(type)
    }

    /**
     * A new thread is created for each rename, so several renames can run at the same time with no
     * ordering between them.
     */
    class SdkStartThread(private val deviceName: String) : ThreadPlus() {
        override fun run() {
            CastPluginUtils.runSafely {
                SinkFacade.setDeviceName(deviceName)
            }
        }
    }
}
