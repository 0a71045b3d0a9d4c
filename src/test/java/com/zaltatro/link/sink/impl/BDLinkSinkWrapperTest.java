/*
 * Runs the BDLink receiver on loopback under Robolectric and plays the sender's part with
 * LoopbackPeer and raw sockets. startReceiver wires every receiver callback to append a short line
 * to calls, then starts the link server and the SSDP responder and keeps the server port. Each
 * test sends discovery, commands or outbound messages, then calls awaitCalls, which idles the main
 * looper until calls equals the whole expected sequence. calls is never cleared within a test, so
 * each expectation repeats the earlier entries.
 */
package com.zaltatro.link.sink.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.zaltatro.cast.common.LoopbackPeer;
import com.zaltatro.cast.common.NetworkUtil;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.ISendResultListener;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IMessageListener;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.zaltatro.cast.linkcommon.security.SecurityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The BDLink receiver on loopback, driven by a sender made of plain sockets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BDLinkSinkWrapperTest {
    /**
     * Filled by the listeners and compared whole by awaitCalls; a copy-on-write list gives equals
     * a stable snapshot even if a listener adds an entry during the comparison.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private BDLinkSinkWrapper sink;
    private int port;

    @Before
    public void startReceiver() {
        // Points NetworkUtil at the loopback interface, which is why the discovery answer is
        // expected to carry IP 127.0.0.1.
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo");
        sink = new BDLinkSinkWrapper();
        sink.bindSdk(RuntimeEnvironment.getApplication(), "", "", "", null);
        sink.setActionListener(new IActionListener() {
            public void onSetUrlSuccess(CastInfo c) { calls.add("url " + c.url + " " + c.mediaTitle + " " + c.startPosition); }
            public void onPlay(float speed) { calls.add("play"); }
            public void onPause() { calls.add("pause"); }
            public void onStop() { calls.add("stop"); }
            public void onSeek(long position, int tag) { calls.add("seek " + position); }
            public void onVolume(int volume) { calls.add("volume " + volume); }
        });
        // Records the preemption and accepts it at once by calling notifyPreempt(true, ...) inside
        // the callback, after which a Play goes on to url, play and seek.
        sink.setPreemptListener(new IPreemptListener() {
            public void onPreempt(String protocol, ClientInfo client) {
                calls.add("preempt " + protocol);
                sink.notifyPreempt(true, client);
            }
        });
        // Fixed player state; GetStatusInfo must echo these three values, asserted as "PLAYING
        // 60000 1500".
        sink.setReverseControl(new IReverseControl() {
            public String getPlayState() { return "PLAYING"; }
            public long getDuration() { return 60000; }
            public long getCurrentPosition() { return 1500; }
        });
        // onMessage records the sender address taken from the command, and onMessageSync supplies
        // the reply, so Message hello must answer "re:hello".
        sink.setMessageListener(new IMessageListener() {
            public void onMessage(ServiceInfo from, String content) { calls.add("message " + content + " from " + from.ip + ":" + from.port); }
            public String onMessageSync(String content) { return "re:" + content; }
        });
        sink.startServer("Living room");
        sink.startSsdpServer("Living room");
        port = sink.getServiceInfo().port;
    }

    @After
    public void stopReceiver() {
        sink.stopSsdpServer();
        sink.stopServer();
    }

    @Test
    public void senderFindsAndDrivesTheReceiver() throws Exception {
        // An SSDP M-SEARCH for BDLink to the multicast group with a 5000 ms limit; the answer must
        // be a 200 carrying the loopback IP, the server port and the advertised name.
        String answer = LoopbackPeer.search("239.250.250.250", "M-SEARCH * HTTP/1.1\r\nHOST: 239.250.250.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\nSEARCHTARGET: BDLink\r\nPROTOCOL: BDLink\r\nPROTOCOLVERSION: 1\r\n\r\n", "PORT: " + port + "\r\n", 5000);
        assertTrue(answer, answer.startsWith("HTTP/1.1 200") && answer.contains("IP: 127.0.0.1\r\n")
                && answer.contains("PORT: " + port + "\r\n") && answer.contains("MYNAME: Living room"));

        // Ping goes through linkPost with a cmd header line and an empty body; the other commands
        // use linkCmd, whose parsed reply carries status and result.
        assertEquals("success", new JSONObject(LoopbackPeer.linkPost(port, "cmd: ping\r\n", "")).getString("status"));
        assertEquals("Living room", LoopbackPeer.linkCmd(port, "{cmd:GetDeviceInfo}").getJSONObject("result").getString("name"));

        // One Play both preempts and starts playback, in this order: preempt, url with title and
        // start position 3000, play, then a seek to that same 3000.
        assertEquals("success", LoopbackPeer.linkCmd(port, "{cmd:Play,url:'http://127.0.0.1/v.mp4',mediaTitle:Clip,startPosition:3000,speed:1}").getString("status"));
        awaitCalls("preempt BDLink", "url http://127.0.0.1/v.mp4 Clip 3000", "play", "seek 3000");

        LoopbackPeer.linkCmd(port, "{cmd:Pause}");
        LoopbackPeer.linkCmd(port, "{cmd:Seek,position:5000}");
        LoopbackPeer.linkCmd(port, "{cmd:SetVolume,volume:40}");
        JSONObject status = LoopbackPeer.linkCmd(port, "{cmd:GetStatusInfo}").getJSONObject("result");
        assertEquals("PLAYING 60000 1500", status.getString("status") + " " + status.getLong("trackDuration") + " " + status.getLong("relTime"));
        LoopbackPeer.linkCmd(port, "{cmd:Stop}");
        awaitCalls("preempt BDLink", "url http://127.0.0.1/v.mp4 Clip 3000", "play", "seek 3000", "pause", "seek 5000", "volume 40", "stop");

        // Message is answered synchronously with onMessageSync's text and is also reported to
        // onMessage with the ip and port given in the command.
        JSONObject reply = LoopbackPeer.linkCmd(port, "{cmd:Message,message:hello,ip:'127.0.0.1',port:7000}");
        assertEquals("re:hello", reply.getString("message"));
        awaitCalls("preempt BDLink", "url http://127.0.0.1/v.mp4 Clip 3000", "play", "seek 3000", "pause", "seek 5000", "volume 40", "stop",
                "message hello from 127.0.0.1:7000");

        JSONObject net = LoopbackPeer.linkCmd(port, "{cmd:GetNetInfo,sourceIp:'127.0.0.1'}").getJSONObject("result");
        assertEquals("127.0.0.1", net.getString("sinkIp"));
    }

    @Test
    public void sendPostsToTheSendersServer() throws Exception {
        try (ServerSocket sender = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            ServiceInfo to = new ServiceInfo();
            to.ip = "127.0.0.1";
            to.port = sender.getLocalPort();
            // send has to return before any reply arrives, because the test thread accepts and
            // answers the connection only afterwards.
            sink.send(to, "hi", result("sent"));
            String[] request = new String[1];
            try (Socket s = sender.accept()) {
                s.setSoTimeout(5000);
                request[0] = readRequest(s.getInputStream());
                // A 2-byte "{}" reply with a Content-Length lets the sink finish the exchange and
                // report success.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes(StandardCharsets.UTF_8));
            }
            String body = request[0].substring(request[0].indexOf("\r\n\r\n") + 4);
            // The body is undone in reverse order: SecurityUtil.decode, then Base64, then UTF-8
            // JSON.
            JSONObject message = new JSONObject(decode(body));
            assertTrue(request[0], request[0].startsWith("POST / HTTP/1.1") && request[0].contains("version: 1\r\n"));
            assertEquals("hi Message 127.0.0.1 " + port, message.getString("message") + " " + message.getString("cmd")
                    + " " + message.getString("ip") + " " + message.getInt("port"));
            awaitCalls("sent ok");
        }
        ServiceInfo closed = new ServiceInfo();
        closed.ip = "127.0.0.1";
        // This port's socket has just been closed, so nothing listens on it and the send must end
        // in onFailure.
        closed.port = freePort();
        sink.send(closed, "hi", result("closed"));
        awaitCalls("sent ok", "closed failed");
    }

    /**
     * Records name plus ok or failed; the failure code and text are ignored.
     */
    private ISendResultListener result(String name) {
        return new ISendResultListener() {
            public void onSuccess() { calls.add(name + " ok"); }
            public void onFailure(int code, String msg) { calls.add(name + " failed"); }
        };
    }

    /** Runs the main looper until calls holds expected, for at most 5 s. */
    private void awaitCalls(String... expected) throws InterruptedException {
        List<String> want = java.util.Arrays.asList(expected);
        // Up to 500 rounds of idle plus a 10 ms sleep, about 5 s; idling runs callbacks posted to
        // the main looper, and on timeout the final assertEquals shows the difference.
        for (int i = 0; i < 500 && !calls.equals(want); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(want, calls);
    }

    private static String decode(String body) {
        return new String(Base64.decode(SecurityUtil.decode(body), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /** Reads one request with a Content-Length body. */
    private static String readRequest(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        int length = -1;
        while (true) {
            // Reads one byte at a time and decodes the whole buffer again each round, so it stops
            // exactly at the body's end and reads nothing past it.
            String text = all.toString("UTF-8");
            int end = text.indexOf("\r\n\r\n");
            if (end >= 0) {
                int i = text.toLowerCase().indexOf("content-length:");
                // 15 is the length of "content-length:"; the header is found case-insensitively
                // through the lower-cased copy.
                length = Integer.parseInt(text.substring(i + 15, text.indexOf("\r\n", i)).trim());
                // Done once the headers, the blank line and the body are all in: end 100 and
                // length 2 need 106 bytes.
                if (all.size() >= end + 4 + length) {
                    return text;
                }
            }
            int c = in.read();
            // At end of stream it returns whatever has arrived, even a partial request.
            if (c < 0) {
                return text;
            }
            all.write(c);
        }
    }

    private static int freePort() throws IOException {
        // Binding port 0 lets the system pick an unused port; closing the socket frees it again
        // for the failure case.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
