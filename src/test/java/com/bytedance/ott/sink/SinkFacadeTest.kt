/*
 * Runs the whole sink end to end: SinkFacade.initialize starts the BDLink and DLNA receivers once
 * for the class, and the tests reach them over loopback sockets as a phone would, with HTTP posts
 * carrying encoded link commands, SSDP searches and SOAP calls. A shared events list gathers what
 * the fake player, session callback, text channel, app log hook, bridge and service listener
 * report, and tests poll it with await. The companion fields are filled by the first @Before and
 * reused by every later test; stop tears the receivers down after the last.
 */
package com.bytedance.ott.sink

import android.util.Base64
import com.bytedance.ott.bytecast.sink.bdlink.ByteCastSinkController
import com.bytedance.ott.common.api.spi.CastSessionCallback
import com.bytedance.ott.common.api.spi.Device2
import com.bytedance.ott.common.api.spi.FeatureFlags
import com.bytedance.ott.common.api.spi.JsonMessageListener
import com.bytedance.ott.common.api.spi.ReportListener
import com.bytedance.ott.common.api.spi.StatusCallback
import com.bytedance.ott.common.api.spi.StringPredicate
import com.bytedance.ott.common.api.spi.TextChannelApi
import com.bytedance.ott.common.bean.CastSDKName
import com.bytedance.ott.common.bean.DefaultDevice
import com.bytedance.ott.common.bean.PlayState
import com.bytedance.ott.common.bean.ResolutionInfo
import com.bytedance.ott.common.bean.VideoInfo2
import com.bytedance.ott.common.log.Logger2
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting
import com.bytedance.ott.sink.api.PlayerControl
import com.bytedance.ott.sink.api.SinkJsonCallback
import com.bytedance.ott.sink.config.SinkConfig
import com.bytedance.ott.webcast.sink.WebSink
import com.bytedance.ott.webcast.sink.config.WebSinkConfig
import com.ss.cast.sink.api.ByteCastSink
import com.zaltatro.cast.common.LoopbackPeer
import com.zaltatro.cast.common.LoopbackPeer.IP
import com.zaltatro.cast.common.LoopbackPeer.await
import com.zaltatro.cast.common.NetworkUtil
import com.zaltatro.cast.linkcommon.security.SecurityUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.MulticastSocket
import java.net.NetworkInterface
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue

/**
 * The whole sink as the host starts it (CastSdkInitializer.initSdk), driven by a phone made of
 * loopback sockets: a BDLink sender, a DLNA controller, and the sender's own HTTP server.
 */
@RunWith(RobolectricTestRunner::class)
// A sandbox of its own (a package list no other test uses; it names no classes): the sink's
// singletons stay out of other test classes.
@Config(application = android.app.Application::class, instrumentedPackages = ["sinkfacadetest.own.sandbox"])
class SinkFacadeTest {

    /** The sink and the SDK under it are process-wide singletons: they start once for all tests. */
    companion object {
        /**
         * Both probes look for this name: renderer in the DLNA description and the linkHost probe
         * in the GetDeviceInfo reply; acks also carry it as device_name.
         */
        const val NAME = "Den TV 7"
        /**
         * Copy-on-write because SDK threads append while the test thread reads; it is never
         * cleared in this class, so every check looks for presence, never for exact contents.
         */
        val events = CopyOnWriteArrayList<String>()
        /**
         * Zero until the first setup, and it doubles as the flag that initialization already ran.
         */
        var port = 0
        /**
         * The loopback address the link port answers on; start settles it between IPv4 and IPv6.
         */
        var linkHost = "127.0.0.1"

        @AfterClass
        @JvmStatic
        fun stop() {
            // The server is process-wide, so it is stopped once after all tests, and the class
            // ends only after the listener reports the stop.
            ByteCastSink.getInstance().stopServer()
            await { "stopped bytecast" in events }
        }

        /**
         * Records the calls the sink makes; the getters return fixed values, playing, 60 s long,
         * at 1 s.
         */
        private val player = object : PlayerControl {
            override fun play2(videoInfo: VideoInfo2, device: Device2?) {
                // A DLNA cast passes no device, so this logs null@null, which is what the DLNA
                // test waits for.
                events += "play2 ${videoInfo.getUrlForResolution()} ${videoInfo.title} ${device?.deviceName}@${device?.ip}"
            }
            override fun play3(device: Device2?, videoInfo: VideoInfo2, seekPosition: Int) {
                events += "play3 ${videoInfo.getUrlForResolution()}"
            }
            override fun pause() { events += "pause" }
            override fun resume() { events += "resume" }
            override fun stop() { events += "stop" }
            override fun start() {}
            override fun seekTo(seekPosition: Long) { events += "seekTo $seekPosition" }
            override fun getPlayState() = PlayState.PLAYING
            override fun getDuration() = 60000L
            override fun getCurrentPosition() = 1000L
            override fun release() {}
            override fun setSpeed(speed: Float) {}
            override fun setDanmakuSetting(danmakuSetting: DanmakuSetting) {}
            override fun setVolume(volume: Int) { events += "volume $volume" }
            override fun getPlaybackInfo() = ResolutionInfo()
            override fun reset() {}
            override fun setSource(url: String) {}
        }

        private val host = object : CastSessionCallback {
            // The player and the web bridge are attached from onConnected, which is why start
            // waits for connected before any test casts.
            override fun onConnected() {
                events += "connected"
                SinkFacade.attachPlayController(player)
                // The "bridge " prefix is seven characters, which is why the web test strips it
                // with substring(7).
                WebSink.sendConfig(WebSinkConfig.Builder().setBridgeEvent { events += "bridge $it" }.build())
            }
            override fun onDisconnected() { events += "disconnected" }
            // initialize expects "result BYTECAST 0", so this callback also receives the code of a
            // successful start.
            override fun onError(castSDKName: CastSDKName, resultCode: Int, message: String?) { events += "result $castSDKName $resultCode" }
        }
    }

    @Before
    fun start() {
        // Set before every test but acted on only by the first start; it names the loopback
        // interface to NetworkUtil.
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo")
        if (port != 0) return
        // Robolectric's multicast lock cannot be made: the app asks for no permission, so none is taken.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = null
        // initialize returns before the receivers are up, so the wait below gates every test.
        SinkFacade.initialize(SinkConfig.Builder(RuntimeEnvironment.getApplication())
            .setDeviceId("tv-1")
            .setDeviceName(NAME)
            .setCommonParams(JSONObject().put("aid", 1128))
            // The host may set net_mask: sends to a source outside the sink's subnet are refused.
            .setCommonParamsUseListener(SinkJsonCallback { it.put("net_mask", "255.255.255.0") })
            .setAppLogEvent(JsonMessageListener { name, _ -> events += "log $name" })
            .setEnableDeviceInfo(true)
            .setUseCommonParams(false)
            .setNeedCheckWifi(false)
            .setTestEnvConfig(FeatureFlags.Disabled())
            .setCloudEnable(false)
            .setTextChannel(object : TextChannelApi {
                override fun canSend(device: String): Boolean { events += "open $device"; return true }
                override fun send(content: String) { events += "toast $content" }
            })
            .setCallback(host)
            .setLogger(object : Logger2 {
                override fun info(tag: String, msg: String) {}
                override fun warn(tag: String, msg: String) {}
                override fun error(tag: String, msg: String) {}
            })
            .setLibrary(StringPredicate { false })
            .setSsdpEnable(true)
            .setServiceListener(object : ReportListener {
                override fun onReport(unitId: String) { events += "server $unitId" }
                override fun onReportFailure(unitId: String, resultCode: Int, message: String) {}
                override fun onReportSuccess(unitId: String) { events += "stopped $unitId" }
            })
            .build())
        // The port is read only after both reports, so the BDLink service info exists by then.
        await { "connected" in events && events.count { it == "server bytecast" } == 2 } // BDLink and DLNA
        port = ByteCastSink.getInstance().getServiceInfo("BDLink").port
        // The receiver counts its port open when one loopback address took it: while another process
        // holds 127.0.0.1:port, this one is reached on ::1.
        linkHost = listOf("127.0.0.1", "::1").first { h ->
            linkHost = h
            // linkHost is assigned before each probe because cmd posts to linkHost; first keeps
            // the first address whose GetDeviceInfo reply contains NAME and throws if neither
            // answers, failing the setup.
            runCatching { NAME in cmd(JSONObject().put("cmd", "GetDeviceInfo")) }.getOrDefault(false)
        }
    }

    @Test
    fun initializeStartsTheReceiversAndConnects() {
        // events is the failure message, so a failing run shows everything reported so far.
        assertTrue(events.toString(), events.containsAll(listOf("result BYTECAST 0", "connected")) && "disconnected" !in events)
        assertTrue(SinkFacade.isInitialized())
        // A ping needs no encoded body: the header alone gets a success status.
        assertEquals("success", JSONObject(post("cmd: ping\r\n", "")).getString("status"))
        // renderer returns the description port, so any positive value means a renderer answered
        // the search and named this sink.
        assertTrue(renderer() > 0)
    }

    @Test
    fun dlnaAndLinkCastsReachThePlayer() {
        val location = renderer()
        val didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"" +
            " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\">" +
            "<dc:title>Big Buck</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>"
        // The DIDL metadata is XML-escaped because it travels as text inside a SOAP argument; its
        // title Big Buck is what play2 later logs.
        LoopbackPeer.soap(IP, "$IP:$location", "AVTransport", "SetAVTransportURI", "<CurrentURI>http://127.0.0.1/movie.mp4</CurrentURI><CurrentURIMetaData>" +
            didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "</CurrentURIMetaData>")
        // Play comes after SetAVTransportURI, and play2 is expected with the URI and title from
        // that earlier call.
        LoopbackPeer.soap(IP, "$IP:$location", "AVTransport", "Play", "<Speed>1</Speed>")
        await { "play2 http://127.0.0.1/movie.mp4 Big Buck null@null" in events }

        // The single 360P entry in resolution_info_list matches target_resolution, so
        // getUrlForResolution yields its url; common_params goes as a JSON string, not an object.
        val play = JSONObject().put("code", 1008).put("action", "play").put("ip", "127.0.0.1").put("port", 38287)
            .put("device_name", "Phone").put("common_params", "{\"aid\":1128}")
            .put("play_info", JSONObject().put("title", "Clip").put("target_resolution", "360P")
                .put("resolution_info_list", org.json.JSONArray().put(JSONObject().put("resolution", "360P").put("url", "http://127.0.0.1/v.mp4"))))
        // The whole cast travels as a JSON string in url; the player then sees the sender's name
        // and ip taken from it.
        cmd(JSONObject().put("cmd", "Play").put("url", play.toString()).put("speed", 1))
        await { "play2 http://127.0.0.1/v.mp4 Clip Phone@127.0.0.1" in events }
    }

    @Test
    fun linkMessagesRunCommandsAndAnswerTheSender() {
        Sender().use { sender ->
            message(JSONObject().put("code", 1011).put("position", 5000))
            message(JSONObject().put("code", 1015))
            message(JSONObject().put("code", 1010).put("message", "Hello"))
            // Only this message carries the Sender's address through from and asks for a response,
            // so only it is acked, with id 7 echoed.
            message(sender.from(JSONObject().put("action", "openSchema").put("data", "app://open").put("need_response", 1).put("id", "7")))
            // containsAll makes the check independent of the order in which the effects arrive.
            await { events.containsAll(listOf("seekTo 5000", "stop", "toast Hello", "open app://open")) }
            // The ack reaches the Sender's server because from put its port in the message; next
            // blocks until it arrives.
            val response = JSONObject(sender.next())
            assertEquals("ack 0 7 $NAME", "${response["action"]} ${response["code"]} ${response["id"]} ${response["device_name"]}")
            // A schema the host hands over (isSupported) runs as an out-command: its openSchema is answered.
            assertTrue(SinkFacade.isSupported(sender.from(JSONObject().put("action", "openSchema").put("need_response", 1).put("id", "8")).toString()))
            assertEquals("ack 8", JSONObject(sender.next()).run { "${get("action")} ${get("id")}" })
        }
    }

    @Test
    fun sendToDevicePostsToTheSendersServer() {
        Sender().use { sender ->
            val status = LinkedBlockingQueue<String>()
            // Results are queued as "code msg"; a success arrives as "0 " with an empty message.
            val callback = StatusCallback { code, msg -> status += "$code $msg" }
            // Sources outside the sink's subnet are refused, and each refusal gives its send slot back.
            repeat(25) { SinkFacade.sendToDevice(DefaultDevice("127.0.1.9", sender.port, "Far", "{\"net_mask\":\"255.255.255.0\"}"), "webEvent", "x", callback) }
            // There is no await, so all 25 callbacks must have fired by the time the loop ends,
            // each with 2002.
            assertTrue(status.toString(), status.size == 25 && status.all { it.startsWith("2002 ") })
            status.clear()
            SinkFacade.sendToDevice(DefaultDevice("127.0.0.1", sender.port, "Phone"), "webEvent", "hi", callback)
            val sent = JSONObject(sender.next())
            // The sink fills in its own ip and the BDLink port read in start.
            assertEquals("webEvent hi 127.0.0.1 $port", "${sent["action"]} ${sent["message"]} ${sent["ip"]} ${sent["port"]}")
            // The success callback can come after the post itself, so it is awaited.
            await { status.isNotEmpty() }
            assertEquals("0 ", status.poll())
            // connect posts through the same path; the Sender's next message is checked for its
            // code.
            SinkFacade.connect("127.0.0.1", sender.port)
            assertEquals(1003, JSONObject(sender.next()).getInt("code"))
        }
    }

    @Test
    fun webEventsGoBothWays() {
        Sender().use { sender ->
            val device = JSONObject().put("ip", "127.0.0.1").put("port", sender.port).put("protocols", "BDLink").put("device_name", "Phone")
            // The device object inside params tells WebSink which sender to post to, and uuid ties
            // the bridge reply to this request.
            WebSink.sendData(JSONObject().put("uuid", "u1").put("action", "sendEvent").put("params", JSONObject().put("message", "tap").put("device", device)))
            assertEquals("webEvent tap", JSONObject(sender.next()).run { "${get("action")} ${get("message")}" })
            // A bridge reply for uuid u1 whose params.code is 0 confirms the send went out.
            await { events.any { it.startsWith("bridge ") && JSONObject(it.substring(7)).run { getString("uuid") == "u1" && getJSONObject("params").getInt("code") == 0 } } }

            // The reverse direction: a webEvent from the Sender should surface on the bridge as
            // onEvent, with the message and the Sender's device.
            message(sender.from(JSONObject().put("action", "webEvent").put("message", "liked")))
            await { events.any { it.startsWith("bridge ") && "onEvent" in it } }
            // last picks the newest onEvent, since events accumulate across tests.
            val event = JSONObject(events.last { it.startsWith("bridge ") && "onEvent" in it }.substring(7)).getJSONObject("params")
            assertEquals("liked Phone ${sender.port}", "${event["message"]} ${event.getJSONObject("device")["device_name"]} ${event.getJSONObject("device")["port"]}")
        }
    }

    @Test
    fun longLogLinesKeepAllTheirText() {
        // Ten thousand characters is enough that the logged line comes out in pieces, which the
        // test joins back.
        val url = "x".repeat(10000)
        cmd(JSONObject().put("cmd", "Play").put("url", url).put("speed", 1))
        val lines = { ShadowLog.getLogsForTag("ByteCastSinkController").map { it.msg } }
        // The url does not parse as a cast, so the controller logs a parse error; once that line
        // is seen, the "set url success" line is expected to be there already.
        await { lines().any { it.startsWith("onSetUrlSuccess url parse error") } }
        val pieces = lines().dropWhile { !it.startsWith("set url success url: ") }
        // After the first piece, the following lines made only of x are its continuation; the
        // first empty or other line ends it.
        val logged = pieces.first() + pieces.drop(1).takeWhile { it.isNotEmpty() && it.all { c -> c == 'x' } }.joinToString("")
        assertEquals("set url success url: $url", logged)
    }

    @Test
    fun sdkLogLevelsReachTheHostLoggerUnchanged() {
        val lines = mutableListOf<String>()
        val logger = ByteCastSinkController.ByteCastLogger(object : Logger2 {
            override fun verbose(tag: String, msg: String) { lines += "verbose $msg" }
            override fun debug(tag: String, msg: String) { lines += "debug $msg" }
            override fun info(tag: String, msg: String) { lines += "info $msg" }
            override fun warn(tag: String, msg: String) { lines += "warn $msg" }
            override fun error(tag: String, msg: String) { lines += "error $msg" }
        })
        logger.onVerbose("t", "a"); logger.onDebug("t", "b"); logger.onInfo("t", "c"); logger.onWarn("t", "d"); logger.onError("t", "e")
        // Each level goes to the same Logger2 level with the message as tag_msg, so "t" and "a"
        // become "t_a".
        assertEquals(listOf("verbose t_a", "debug t_b", "info t_c", "warn t_d", "error t_e"), lines)
    }

    /** A phone's HTTP server: answers each POST and queues the message it carried. */
    private class Sender : AutoCloseable {
        /**
         * Port 0 takes any free port, bound to IPv4 loopback with a backlog of 8.
         */
        private val server = ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"))
        private val messages = LinkedBlockingQueue<String>()
        val port = server.localPort

        init {
            // One request per connection; the loop ends when close makes accept throw, and as a
            // daemon the thread cannot keep the JVM alive.
            Thread {
                while (true) {
                    try {
                        server.accept().use { s ->
                            val body = readBody(s.getInputStream())
                            // Only the message field is queued, after decode undoes the sink's
                            // encoding; a body that is not such JSON ends the loop like a closed
                            // socket, since every exception returns.
                            messages += JSONObject(decode(body)).getString("message")
                            // A fixed reply whose two-byte body matches its Content-Length.
                            s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".toByteArray())
                        }
                    } catch (e: Exception) {
                        return@Thread
                    }
                }
            }.apply { isDaemon = true }.start()
        }

        /**
         * Fills ip, port and device_name in place and returns the same object, so the result goes
         * straight to message or isSupported.
         */
        fun from(command: JSONObject): JSONObject = command.put("ip", "127.0.0.1").put("port", port).put("device_name", "Phone")

        fun next(): String {
            var message: String? = null
            // poll does not block, so await retries it while also captures each polled value.
            await { messages.poll().also { message = it } != null }
            return message!!
        }

        override fun close() = server.close()
    }

    private fun message(command: JSONObject) {
        // The outer ip and port stay fixed; replies reach a Sender only when the inner command
        // carries its address through from.
        cmd(JSONObject().put("cmd", "Message").put("message", command.toString()).put("ip", "127.0.0.1").put("port", 7000))
    }

    /** A link command as a sender sends it: JSON, Base64, then SecurityUtil. */
    private fun cmd(json: JSONObject): String =
        post("", SecurityUtil.encode(Base64.encodeToString(json.toString().toByteArray(), Base64.NO_WRAP)))

    private fun post(headers: String, body: String): String =
        http(linkHost, port, "POST / HTTP/1.1\r\nversion: 1\r\n$headers", body).substringAfter("\r\n\r\n")

    private fun http(host: String, port: Int, head: String, body: String): String = Socket(host, port).use { s ->
        s.soTimeout = 5000
        val content = body.toByteArray()
        // HOST always names IPv4 loopback, even when linkHost is the IPv6 address.
        s.getOutputStream().write("${head}HOST: 127.0.0.1:$port\r\nContent-Length: ${content.size}\r\nConnection: close\r\n\r\n".toByteArray())
        s.getOutputStream().write(content)
        String(s.getInputStream().readBytes())
    }

    /** Finds this sink's DLNA renderer by an M-SEARCH on loopback; returns its HTTP port. */
    private fun renderer(): Int {
        // Bound to loopback on a free port, with multicast sent out through lo, so only local
        // listeners hear the search.
        val s = MulticastSocket(InetSocketAddress("127.0.0.1", 0))
        s.networkInterface = NetworkInterface.getByName("lo")
        s.soTimeout = 5000
        val data = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n" +
            "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n").toByteArray()
        s.send(DatagramPacket(data, data.size, InetAddress.getByName("239.255.255.250"), 1900))
        while (true) {
            val answer = DatagramPacket(ByteArray(4096), 4096)
            s.receive(answer)
            // Answers without a loopback LOCATION are skipped; group 1 is the port, group 2 the
            // description path.
            val location = Regex("LOCATION: http://127.0.0.1:(\\d+)(\\S*)").find(String(answer.data, 0, answer.length)) ?: continue
            val port = location.groupValues[1].toInt()
            // Other renderers on the machine may answer too, so each description is fetched and
            // only one naming NAME ends the loop; otherwise receive throws after 5 s with no
            // answer.
            if ("<friendlyName>$NAME</friendlyName>" in http("127.0.0.1", port, "GET ${location.groupValues[2]} HTTP/1.1\r\n", "")) return port.also { s.close() }
        }
    }
}

/**
 * Undoes cmd's encoding in reverse: SecurityUtil first, then Base64.
 */
private fun decode(body: String) = String(Base64.decode(SecurityUtil.decode(body), Base64.NO_WRAP))

/** Reads one request with a Content-Length body and returns the body. */
private fun readBody(input: InputStream): String {
    val all = ByteArrayOutputStream()
    while (true) {
        val text = all.toString("UTF-8")
        val end = text.indexOf("\r\n\r\n")
        if (end >= 0) {
            // Content-Length is matched case-insensitively anywhere in the text; a header block
            // without it throws.
            val length = Regex("(?i)content-length: *(\\d+)").find(text)!!.groupValues[1].toInt()
            // Headers ending at index 100 with Content-Length 20 need 100 + 4 + 20 = 124 bytes
            // before the body is returned.
            if (all.size() >= end + 4 + length) return text.substring(end + 4)
        }
        // Reads one byte per pass; end of stream before the body is complete throws EOFException
        // carrying what was read.
        all.write(input.read().also { if (it < 0) throw java.io.EOFException(text) })
    }
}
