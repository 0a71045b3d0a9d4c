/*
 * CloudServer stands in for the cloud's bind service. It is a JDK HttpServer on a free loopback
 * port that records each request and answers bind_info with two bound phones and any other path
 * with status 0. Being a Kotlin object, it starts on its first use; use() then points the host's
 * URL rewriting at it. CloudBindSceneTest checks that the QR code decodes to
 * CloudSinkManager.getEnv() and that focus moves to the bound-phones entry after exactly one
 * bind_info GET. HostWithoutDeviceId empties the device ids once the host has been created, and
 * CloudBindWithoutSinkIdTest expects only the failure view.
 */
package com.alvabex.tv.cast.biz.cloud

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.alvabex.hostcommon.proxy.utils.NetHostProxyUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.example.ExampleHost
import com.alvabex.tv.cast.example.HostActivity
import com.alvabex.tv.cast.example.HostApp
import com.bytedance.ott.cloud.sink.CloudSinkManager
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ss.android.deviceregister.DeviceRegisterManager
import com.ss.cast.sink.api.ByteCastSink
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue

/** The cloud's bind service on loopback: two bound phones; unbinding answers success. Requests as "METHOD path body". */
object CloudServer {
    val requests = LinkedBlockingQueue<String>()
    /**
     * Port 0 takes a free port, which use() reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            requests.add("${ex.requestMethod} ${ex.requestURI.path} ${ex.requestBody.reader().readText()}")
            // Any path that contains bind_info gets the two phones, with device ids 77 and 78 and
            // appid 88; every other path only gets status_code 0.
            val body = (if (ex.requestURI.path.contains("bind_info")) """{"status_code":0,"mobile_max_bind_num":3,"mobile_list":[""" +
                """{"appid":88,"bind_name":"Anna's phone","device_id":77},{"appid":88,"bind_name":"Ben's phone","device_id":78}]}"""
            else """{"status_code":0}""").toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            // The body length is sent ahead in the headers, and closing the stream ends the
            // exchange.
            ex.responseBody.use { it.write(body) }
        }
        start()
    }

    /** Points the host's URL rewriting at this server. */
    fun use() = NetHostProxyUtils.setHost("http://127.0.0.1:${server.address.port}")
}

/**
 * Checks the view's own visibility only, not that of its parents.
 */
private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class CloudBindSceneTest {
    @After
    fun stopReceivers() {
        ByteCastSink.getInstance().stopServer()
    }

    // Each test's own instrumentedPackages (naming no class) gives it a sandbox of its own: the plug-in starts fresh.
    @Test
    @Config(instrumentedPackages = ["cloudbind.screen"])
    fun showsTheSinkIdsQrCodeThenTheBoundPhonesEntryWithFocus() {
        assertTrue(ExampleHost.until({ CloudSinkManager.isConnected() }, 30_000))
        CloudServer.use()
        // Cleared so that the poll at the end sees only what this screen requests.
        CloudServer.requests.clear()
        val screen = HostActivity.showCloudBind().get().window.decorView
        // The failure container is hidden and the QR view is shown.
        assertEquals(listOf(false, true), listOf(R.id.cloud_qr_code_failed_loading_container, R.id.cloud_qr_code_view).map { screen.shown(it) })
        val qr = (screen.findViewById<ImageView>(R.id.cloud_qr_code_view).drawable as BitmapDrawable).bitmap
        // The bitmap's ARGB pixels, row by row, as RGBLuminanceSource needs them.
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val text = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        // The QR code carries exactly the sink's environment string.
        assertEquals(CloudSinkManager.getEnv(), text)
        assertTrue(text, text.contains("\"device_id\":7000000000000000001"))

        val entry = screen.findViewById<View>(R.id.cast_has_bind_device)
        assertTrue(ExampleHost.until({ entry.visibility == View.VISIBLE && entry.isFocused }, 30_000))
        // poll() does not wait: the first recorded request must already be this GET, whose body is
        // empty, which leaves the trailing space.
        assertEquals("GET /video/tv/cast/bind_info/tv/v1/ ", CloudServer.requests.poll())
    }
}

/** A host whose device registration has not finished when the plug-in's SDK starts: the cloud sink has no id. */
class HostWithoutDeviceId : HostApp() {
    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate, so the ids are empty before the plug-in's SDK starts, and the
        // cloud sink then has no id.
        DeviceRegisterManager.setDeviceIds("", "")
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = HostWithoutDeviceId::class)
class CloudBindWithoutSinkIdTest {
    @After
    fun stopReceivers() {
        ByteCastSink.getInstance().stopServer()
    }

    // Each test's own instrumentedPackages (naming no class) gives it a sandbox of its own: the plug-in starts fresh.
    @Config(instrumentedPackages = ["cloudbind.noid"])
    @Test
    fun showsTheFailureView() {
        assertTrue(ExampleHost.until({ CloudSinkManager.isConnected() }, 30_000))
        CloudServer.use()
        val screen = HostActivity.showCloudBind().get().window.decorView
        // The failure container and its description show, while the loading view and the QR code
        // stay hidden.
        assertEquals(listOf(true, true, false, false), listOf(R.id.cloud_qr_code_failed_loading_container,
            R.id.cloud_qr_code_failed_desc, R.id.cloud_qr_code_loading, R.id.cloud_qr_code_view).map { screen.shown(it) })
    }
}
