package com.bytedance.ott.cloud.sink

import android.app.Application
import android.os.Looper
import com.bytedance.ott.cloud.common.api.CloudLogger
import com.bytedance.ott.cloud.sink.config.CloudSinkConfig
import com.bytedance.ott.cloud.sink.internal.CloudSinkDispatcher
import com.bytedance.ott.common.api.spi.DeviceListListener
import com.bytedance.ott.common.api.spi.FeatureFlags
import com.bytedance.ott.common.api.spi.ILongConnectionApi
import com.bytedance.ott.common.api.spi.ILongConnectionSendMessageCallback
import com.bytedance.ott.common.api.spi.InfoCallback
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.MessageReceiver
import com.bytedance.ott.common.api.spi.TextChannelApi
import com.bytedance.ott.common.bean.CloudDevice
import com.bytedance.ott.common.bean.LongConnectionInitParams
import com.bytedance.ott.common.bean.PlayState
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common.utils.workHandler
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Drives the process-wide CloudSinkManager, configured once as CloudSinkWrapper configures it, with
 * a test long connection, player and text channel, and a network that sends the fixed cloud host
 * to a loopback server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CloudSinkManagerTest {

    companion object {
        val calls = LinkedBlockingQueue<String>()
        val sent = LinkedBlockingQueue<JSONObject>()
        val events = LinkedBlockingQueue<Pair<String, JSONObject>>()
        var receiver: MessageReceiver? = null
        val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/video/tv/cast/bind_info/tv/v1/") { ex ->
                val body = """{"status_code":0,"mobile_max_bind_num":5,
                    "mobile_list":[{"appid":88,"bind_name":"phone","device_id":77}]}""".toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    private val api = object : ILongConnectionApi {
        override fun isConnected() = true
        override fun init(initParams: LongConnectionInitParams) {
            receiver = initParams.messageReceiverListener
        }
        override fun sendMessage(type: String, content: String, callback: ILongConnectionSendMessageCallback) {
            sent.add(JSONObject(type))
            callback.onResult(true)
        }
    }

    private val player = object : CloudSinkDispatcher {
        override fun release() { calls.add("release") }
        override fun seekTo(seekTime: Long) { calls.add("seekTo $seekTime") }
        override fun pause() { calls.add("pause") }
        override fun reset() { calls.add("reset") }
        override fun start() { calls.add("start") }
        override fun stop() { calls.add("stop") }
        override fun resume() { calls.add("resume") }
        override fun getDuration() = 60000L
        override fun getCurrentPosition() = 12000L
        override fun getPlayState() = PlayState.PLAYING
        override fun connect(videoInfo: VideoInfo2, device: CloudDevice?) {
            calls.add("connect ${videoInfo.title} ${device?.getDeviceId()}")
        }
        override fun setVolume(volume: Int) { calls.add("setVolume $volume") }
        override fun setSpeed(speed: Float) { calls.add("setSpeed $speed") }
        override fun setDanmakuSetting(danmakuSetting: DanmakuSetting) {
            calls.add("setDanmakuSetting ${danmakuSetting.danmakuArea} ${danmakuSetting.fontSize}")
        }
        override fun setSource(resolution: String) { calls.add("setSource $resolution") }
        override fun getResolution(): ResolutionInfo? = null
    }

    private val network = InfoCallback { request ->
        thread {
            val url = request.url.replace(Regex("^http://[^/]+"), "http://127.0.0.1:${server.address.port}")
            val conn = URL(url).openConnection() as HttpURLConnection
            if (conn.responseCode == 200) request.callback?.onSuccess(conn.inputStream.reader().readText())
            else request.callback?.onFailure(conn.responseCode, "")
        }
    }

    @Before
    fun configure() {
        if (CloudSinkManager.isConnected()) return
        CloudSinkManager.setPlayerController(player)
        CloudSinkManager.setConfig(
            CloudSinkConfig.Builder(RuntimeEnvironment.getApplication())
                .withExtraConfig(object : TextChannelApi {
                    override fun canSend(device: String) = true
                    override fun send(content: String) { calls.add("send $content") }
                })
                .withAppLogEvent(JsonMessageListener { event, extras -> events.add(event to extras) })
                .withCommonParams(JSONObject())
                .withTestEnvConfig(FeatureFlags.Disabled())
                .withDeviceId("1001")
                .withNetwork(network)
                .withLogLevel(1234)
                .withLongConnection(api)
                .withDeviceName("TV")
                .withLogger(CloudLogger { _, _ -> })
                .build()
        )
        assertTrue(CloudSinkManager.isConnected())
    }

    /** A command from phone 77 as the cloud pushes it. */
    private fun receive(info: String, uuid: String = UUID.randomUUID().toString()) {
        receiver!!.onText(
            """{"action":"sync","sender_type":1,"tv_device_id":1001,"tv_app_id":1234,"mobile_device_id":77,
            "mobile_app_id":88,"uuid":"$uuid","info":{"device_id":77,"app_id":88,"device_name":"phone",$info}}"""
        )
    }

    private fun awaitWorkThread() {
        val latch = CountDownLatch(1)
        workHandler()!!.post { latch.countDown() }
        assertTrue(latch.await(5, TimeUnit.SECONDS))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun nextSent(): JSONObject = sent.poll(5, TimeUnit.SECONDS)!!

    @Test
    fun eachCommandReachesThePlayerWithItsValue() {
        val table = listOf(
            """"action":"play","play_info":{"title":"t"}""" to listOf("connect t 77"),
            """"action":"pause"""" to listOf("pause"),
            """"action":"resume"""" to listOf("resume"),
            """"action":"seek","position":5000""" to listOf("seekTo 5000"),
            """"action":"set_speed","speed":1.5""" to listOf("setSpeed 1.5"),
            """"action":"set_volume","volume":30""" to listOf("setVolume 30"),
            """"action":"add_volume"""" to listOf("start"),
            """"action":"sub_volume"""" to listOf("reset"),
            """"action":"change_resolution","resolution":"1080p"""" to listOf("setSource 1080p"),
            """"action":"change_danmaku_setting","danmaku_setting":{"danmaku_area":2,"font_size":1}"""
                    to listOf("setDanmakuSetting 2 1"),
            """"action":"toast","content":"hi"""" to listOf("send hi"),
            """"action":"stop"""" to listOf("stop"),
        )
        for ((info, expected) in table) {
            calls.clear()
            receive(info)
            awaitWorkThread()
            assertEquals(info, expected, calls.toList())
        }
    }

    @Test
    fun playStateAndDeviceInfoAreAnswered() {
        sent.clear()
        receive(""""action":"play","play_info":{"title":"t"}""")
        receive(""""action":"get_play_state","request_id":"r1"""")
        receive(""""action":"get_device_info"""")

        val state = nextSent()
        assertEquals(listOf(2L, 77L), listOf(state.getLong("sender_type"), state.getLong("mobile_device_id")))
        val info = state.getJSONObject("info")
        assertEquals("on_play_state", info.getString("action"))
        assertEquals("r1", info.getString("request_id"))
        assertEquals(12000L, info.getLong("position"))
        assertEquals(60000L, info.getLong("duration"))
        assertEquals(2, info.getInt("play_state"))

        val device = nextSent().getJSONObject("info")
        assertEquals("on_device_info", device.getString("action"))
        assertEquals(listOf(1001L, 1234L), listOf(device.getLong("device_id"), device.getLong("app_id")))
        assertEquals("TV", device.getString("device_name"))
    }

    @Test
    fun anAckSettlesASendAndAMissingAckTimesOut() {
        sent.clear()
        receive(""""action":"get_device_info"""")
        receive(""""action":"get_device_info"""")
        val acked = nextSent().getString("uuid")
        val unacked = nextSent().getString("uuid")
        receiver!!.onText("""{"uuid":"$acked","is_ack":true,"err_code":0,"sender_type":0}""")
        awaitWorkThread()
        events.clear()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4001))
        awaitWorkThread()

        val failed = events.filter { it.first == "cast_cloud_send_message_failed" }.map { it.second }
        assertEquals(listOf(3), failed.filter { it.getString("message").contains(unacked) }.map { it.getInt("code") })
        assertEquals(0, failed.count { it.getString("message").contains(acked) })
    }

    @Test
    fun registerCallbackHandsTheBoundPhonesToTheListener() {
        val result = LinkedBlockingQueue<Triple<Boolean, List<CloudDevice>, Int>>()
        CloudSinkManager.registerCallback(DeviceListListener { ok, list, max -> result.add(Triple(ok, list, max)) })
        assertEquals(Triple(true, listOf(CloudDevice(77, "phone", 88)), 5), result.poll(5, TimeUnit.SECONDS))
    }
}
