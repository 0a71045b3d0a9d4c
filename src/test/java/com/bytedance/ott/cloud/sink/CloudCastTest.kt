/*
 * Tests a cloud-bound cast, where commands come down the host's long connection instead of a local
 * socket. sync wraps each command in the envelope the cloud pushes and hands it to
 * CastSyncSDKManager.receive; media reads the player of the shown CastActivity scene. One test
 * plays, seeks, sets speed, pauses and resumes, asks for state and device info, changes volume,
 * resolution, danmaku and shows a toast, then stops. Answers are read from getSentMessages with
 * sent, and events in AppLogCompat show which unacknowledged answers are reported as timed out.
 */
package com.bytedance.ott.cloud.sink

import android.media.AudioManager
import com.alvabex.android.tv.connection.CastSyncSDKManager
import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat
import com.alvabex.tv.cast.biz.CastActivity
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy
import com.alvabex.tv.cast.biz.engine.CastVideoEngineFactory
import com.alvabex.tv.cast.biz.player.CastPlayer
import com.alvabex.tv.cast.example.ExampleHost
import com.alvabex.tv.cast.example.HostApp
import com.ss.android.videoshop.mediaview.SimpleMediaView
import com.ss.cast.sink.api.ByteCastSink
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** A phone bound through the cloud casts to the plug-in as its host starts it, over the host's long connection. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostApp::class)
class CloudCastTest {
    private val host = ExampleHost()
    /**
     * Volume commands are checked against the music stream of this AudioManager.
     */
    private val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)

    /** A command from phone 77 as the cloud pushes it down the long connection. */
    private fun sync(info: String) = CastSyncSDKManager.receive(
        ("""{"action":"sync","sender_type":1,"tv_device_id":7000000000000000001,"tv_app_id":1688,"mobile_device_id":77,""" +
            """"mobile_app_id":88,"uuid":"${UUID.randomUUID()}","info":{"device_id":77,"app_id":88,"device_name":"phone",$info}}""")
            .toByteArray()
    )

    /**
     * Null while no CastActivity is shown or its scene is not a CastPlayer.
     */
    private fun media(): SimpleMediaView? = ((host.follow(null)?.get() as? CastActivity)?.getCurrentScene() as? CastPlayer)?.getMediaView()

    /**
     * 30 s cap, longer than the live tests', and the message names what timed out.
     */
    private fun until(what: String, condition: () -> Boolean) = assertTrue(what, ExampleHost.until(condition, 30_000))

    /** The next message the plug-in sent upstream after the first `from`, whose info has this action. */
    private fun sent(from: Int, action: String): JSONObject {
        var found: JSONObject? = null
        until("sent $action") {
            found = CastSyncSDKManager.getSentMessages().drop(from).map { JSONObject(String(it)) }
                .firstOrNull { it.getJSONObject("info").getString("action") == action }
            found != null
        }
        return found!!
    }

    @After
    fun stopReceivers() {
        // Stops the receivers so they are not left running past the test.
        ByteCastSink.getInstance().stopServer()
    }

    // Each test's own instrumentedPackages (naming no class) gives it a sandbox of its own: the plug-in starts fresh.
    @Test
    @Config(instrumentedPackages = ["cloudbind.cast"])
    fun playsAndIsControlledAnsweredAndToldOverTheLongConnection() {
        until("cloud sink up") { CloudSinkManager.isConnected() }
        sync(""""action":"play","play_info":{"title":"Cloud","target_resolution":"360P","resolution_info_list":[""" +
            """{"resolution":"360P","url":"http://127.0.0.1/360.mp4"},{"resolution":"720P","url":"http://127.0.0.1/720.mp4"}]}""")
        until("plays") { media()?.let { it.isPlaying && it.playEntity.videoUrl == "http://127.0.0.1/360.mp4" } ?: false }
        // Sets the engine's media info, 60 s long at 1280x720; the play state answer later reports
        // that 60000 duration.
        CastVideoEngineFactory.getInstance().lastEngineRef.get()!!.setMediaInfo(60_000, 1280, 720)

        sync(""""action":"seek","position":30000""")
        // The range allows for playback moving on after the seek.
        until("seek") { media()!!.currentPosition in 30_000..39_000 }
        sync(""""action":"set_speed","speed":1.5""")
        until("speed") { media()!!.playBackParams?.speed == 1.5f }
        sync(""""action":"pause"""")
        until("pause") { media()!!.isPaused }

        // Counting before the request keeps an earlier on_play_state from matching.
        var from = CastSyncSDKManager.getSentMessages().size
        sync(""""action":"get_play_state","request_id":"r1"""")
        val state = sent(from, "on_play_state")
        // Acks the state answer by its uuid, so it must not be reported as failed.
        CastSyncSDKManager.receive("""{"uuid":"${state.getString("uuid")}","is_ack":true,"err_code":0,"sender_type":0}""".toByteArray())
        // sender_type 2 and the phone's ids from the request on the answer.
        assertEquals("2 77 88", listOf("sender_type", "mobile_device_id", "mobile_app_id").joinToString(" ") { state.getString(it) })
        val info = state.getJSONObject("info")
        // request_id r1 is echoed, and duration and position match the player.
        assertEquals("r1 3 60000 ${media()!!.currentPosition}",
            listOf("request_id", "play_state", "duration", "position").joinToString(" ") { info.getString(it) })
        sync(""""action":"resume"""")
        until("resume") { media()!!.isPlaying }

        from = CastSyncSDKManager.getSentMessages().size
        sync(""""action":"get_device_info"""")
        val device = sent(from, "on_device_info")
        val tv = device.getJSONObject("info")
        assertEquals("7000000000000000001 1688 ${HostApp.DEVICE_NAME}", listOf("device_id", "app_id", "device_name").joinToString(" ") { tv.getString(it) })
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        sync(""""action":"set_volume","volume":40""")
        // 40 maps to 0.4 of the maximum, rounded; with a maximum of 15 that is (6.0 +
        // 0.5).toInt(), 6.
        until("set volume") { audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (0.4 * max + 0.5).toInt() }
        sync(""""action":"add_volume"""")
        // add_volume raises one step from the level just set.
        until("add volume") { audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (0.4 * max + 0.5).toInt() + 1 }
        sync(""""action":"sub_volume"""")
        sync(""""action":"sub_volume"""")
        // Two sub_volume steps after one add leave one step below the level set.
        until("sub volume") { audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (0.4 * max + 0.5).toInt() - 1 }
        sync(""""action":"change_resolution","resolution":"720P"""")
        // The 720P entry's url replaces the 360P one and plays.
        until("resolution") { media()?.let { it.isPlaying && it.playEntity.videoUrl == "http://127.0.0.1/720.mp4" } ?: false }
        sync(""""action":"change_danmaku_setting","danmaku_setting":{"danmaku_area":2,"font_size":1}""")
        until("danmaku") { SinkVideoPlayerControllerProxy.playInfo?.playConfig?.danmakuSetting?.fontSize == 1 }
        sync(""""action":"toast","content":"Hello TV"""")
        until("toast") { ShadowToast.getTextOfLatestToast() == "Hello TV" }

        // The device info answer got no ack: it is reported as timed out (code 3) once 4 s have gone by; the acked
        // play state answer is not.
        val failed = { uuid: String -> AppLogCompat.getEvents().filter { it.startsWith("cast_cloud_send_message_failed") && it.contains(uuid) } }
        until("time-out reported") { failed(device.getString("uuid")).any { it.contains("\"code\":3") } }
        // The acked play state answer has no failure event at all.
        assertEquals(listOf<String>(), failed(state.getString("uuid")))
        sync(""""action":"stop"""")
        // stop finishes the shown activity.
        until("stop") { host.follow(null)!!.get().isFinishing }
    }
}
