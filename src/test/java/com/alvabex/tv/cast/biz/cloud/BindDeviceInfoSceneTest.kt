/*
 * Opens the cloud bind screen against CloudServer, the loopback bind service with two bound
 * phones, and checks the bound-phones scene. The test waits for the cloud sink, then points the
 * host's URLs at CloudServer. It opens the screen, clicks the bound-phones entry and waits for
 * both names. It unbinds the first phone and checks the request body, the list that remains and
 * the castsdk_cloud_ events logged since the screen opened.
 */
package com.alvabex.tv.cast.biz.cloud

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.example.ExampleHost
import com.alvabex.tv.cast.example.HostActivity
import com.alvabex.tv.cast.example.HostApp
import com.bytedance.ott.cloud.sink.CloudSinkManager
import com.ss.cast.sink.api.ByteCastSink
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class BindDeviceInfoSceneTest {
    /**
     * Polls for up to 30 s and fails with the given label.
     */
    private fun until(what: String, condition: () -> Boolean) = assertTrue(what, ExampleHost.until(condition, 30_000))

    @After
    fun stopReceivers() {
        ByteCastSink.getInstance().stopServer()
    }

    // Each test's own instrumentedPackages (naming no class) gives it a sandbox of its own: the plug-in starts fresh.
    @Test
    @Config(instrumentedPackages = ["cloudbind.phones"])
    fun listsTheBoundPhonesAndUnbindsOne() {
        until("cloud sink up") { CloudSinkManager.isConnected() }
        CloudServer.use()
        // Events logged before this point are left out of the check below.
        val from = AppLogCompat.getEvents().size
        val activity = HostActivity.showCloudBind().get()
        val entry = activity.findViewById<View>(R.id.cast_has_bind_device)
        until("entry") { entry.visibility == View.VISIBLE }
        // Cleared so the next poll returns the unbind request rather than the requests made while
        // the screen opened.
        CloudServer.requests.clear()

        entry.performClick()
        val scene = activity.getCurrentScene() as BindDeviceInfoScene
        // The list is the second child of the scene's root view.
        val list = (scene.view as ViewGroup).getChildAt(1) as RecyclerView
        // A lambda so that each call reads the rows bound at that moment.
        val names = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.device_name).text.toString() } }
        until("phones listed") { names() == listOf("Anna's phone", "Ben's phone") }
        val unbind = list.getChildAt(0).findViewById<View>(R.id.un_bind)
        // Focus starts on the first row's unbind button.
        until("first unbind button focused") { unbind.isFocused }

        unbind.performClick()
        val request = CloudServer.requests.poll(10, TimeUnit.SECONDS)!!
        assertTrue(request, request.startsWith("POST /video/tv/cast/unbind/v1/ "))
        // Only the four named keys are copied, so other fields in the body do not affect the
        // comparison.
        assertEquals("""{"mobile_did":77,"mobile_appid":88,"tv_did":7000000000000000001,"tv_appid":1688}""",
            JSONObject(request.substringAfter("/v1/ ")).let { JSONObject(it, arrayOf("mobile_did", "mobile_appid", "tv_did", "tv_appid")) }.toString())
        until("list drops it") { names() == listOf("Ben's phone") }

        // Keeps the cloud events logged since the screen opened, in the order they were logged.
        val events = AppLogCompat.getEvents().drop(from).filter { it.startsWith("castsdk_cloud_") }
        assertEquals(listOf("bind_page_show", "unbind_page_show", "bind_page_click", "unbind_page_click", "unbind_result"),
            events.map { it.substringBefore(" ").removePrefix("castsdk_cloud_") })
        assertTrue(events.last(), events.last().contains("\"result\":true"))
    }
}
