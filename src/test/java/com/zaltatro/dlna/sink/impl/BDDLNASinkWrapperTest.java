/*
 * Plays the part of a phone's DLNA controller against the renderer that BDDLNASinkWrapper starts
 * on loopback. It runs SSDP search, description fetch and event subscription, then
 * SetAVTransportURI, Play, Pause, Seek, position and transport queries, SetVolume and Stop.
 * Listener callbacks append short strings to one list, and the test waits on that list with
 * LoopbackPeer.await, which also runs the main looper. The reverse control reports fixed values
 * (paused, 10 min duration, 1:30 position), so the SOAP answers can be checked exactly.
 */
package com.zaltatro.dlna.sink.impl;

import static com.zaltatro.cast.common.LoopbackPeer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.cast.common.LoopbackPeer;
import com.zaltatro.cast.common.NetworkUtil;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServerInfo;
import com.zaltatro.dlna.sink.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A phone's DLNA controller, on plain loopback sockets, casting to the renderer the wrapper starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BDDLNASinkWrapperTest {
    private static final String PHONE = "127.0.0.1";
    /**
     * Callbacks append to it while await conditions read it, and copy-on-write lets the stream
     * checks iterate while entries are being added.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by the preempt listener and read by await on the test thread; volatile makes that write
     * visible to the test thread.
     */
    private volatile ClientInfo preempting;
    /**
     * host:port taken from the search answer's LOCATION. It must be set before subscribe, which
     * sends to it.
     */
    private String base;

    @Test
    public void controllerFindsRendererAndDrivesPlayback() throws Exception {
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo");
        BDDLNASinkWrapper sink = start();
        try {
            String st = "urn:schemas-upnp-org:device:MediaRenderer:1";
            // Only an answer whose USN carries this renderer's UDN is accepted, so an answer from
            // another renderer on the machine cannot stand in for it.
            String search = LoopbackPeer.search("239.255.255.250", "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
                    + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + st + "\r\n\r\n", "USN: uuid:" + Utils.getDeviceUDN(RuntimeEnvironment.getApplication()), 5000);
            assertTrue(search, search.startsWith("HTTP/1.1 200") && search.contains("ST: " + st));
            // LOCATION is the description URL. Its host and port address every request that
            // follows.
            URL location = new URL(search.replaceAll("(?s).*LOCATION: (\\S+).*", "$1"));
            base = location.getHost() + ":" + location.getPort();
            assertTrue(LoopbackPeer.http(PHONE, base, "GET", location.getPath(), "", "").contains("<friendlyName>Living Room</friendlyName>"));
            assertTrue(LoopbackPeer.http(PHONE, base, "GET", "/AVTransport.xml", "", "").contains("<name>SetAVTransportURI</name>"));
            BlockingQueue<String> notifications = subscribe("/AVTransport/event");

            String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                    + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\">"
                    + "<dc:title>Big Buck</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>";
            // The DIDL travels as the text of CurrentURIMetaData, so it is XML-escaped. The & is
            // replaced first so that the entities added after it are not escaped a second time.
            LoopbackPeer.soap(PHONE, base, "AVTransport", "SetAVTransportURI", "<CurrentURI>http://127.0.0.1/movie.mp4</CurrentURI><CurrentURIMetaData>"
                    + didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "</CurrentURIMetaData>");
            // The URI first goes to the preempt listener. The assertion below checks that no url
            // event arrived before notifyPreempt accepted that client.
            await(() -> preempting != null);
            assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("url")));
            sink.notifyPreempt(true, preempting);
            // Marks the start of the window in which PLAYING is reported, so the wait further down
            // can run just past it.
            long accepted = System.currentTimeMillis();
            // The title comes from dc:title in the escaped metadata.
            await(() -> events.contains("url http://127.0.0.1/movie.mp4 Big Buck 0"));

            LoopbackPeer.soap(PHONE, base, "AVTransport", "Play", "<Speed>1</Speed>");
            LoopbackPeer.soap(PHONE, base, "AVTransport", "Pause", "");
            await(() -> events.contains("play 1.0") && events.contains("pause"));
            // Collects NOTIFY bodies up to the one carrying PAUSED_PLAYBACK. The joined LastChange
            // must also show TRANSITIONING and no literal null value. Quotes appear as &quot;
            // because LastChange is escaped XML inside the event body.
            String lastChanges = poll(notifications, "PAUSED_PLAYBACK");
            assertTrue(lastChanges, lastChanges.contains("TransportState val=&quot;TRANSITIONING&quot;"));
            assertFalse(lastChanges, lastChanges.contains("val=&quot;null&quot;"));

            LoopbackPeer.soap("127.0.0.2", base, "AVTransport", "Seek", "<Unit>REL_TIME</Unit><Target>0:00:10</Target>");
            LoopbackPeer.soap(PHONE, base, "AVTransport", "Seek", "<Unit>REL_TIME</Unit><Target>0:01:30.000</Target>");
            // 0:01:30.000 is 90 s, which is 90000 ms.
            await(() -> events.contains("seek 90000"));
            assertEquals(events.toString(), 1, events.stream().filter(e -> e.startsWith("seek")).count());

            String position = LoopbackPeer.soap(PHONE, base, "AVTransport", "GetPositionInfo", "");
            // 600000 ms from getDuration formats as 0:10:00, and 90000 ms from getCurrentPosition
            // formats as 0:01:30.
            assertTrue(position, position.contains("<TrackDuration>0:10:00</TrackDuration>") && position.contains("<RelTime>0:01:30</RelTime>")
                    && position.contains("<TrackURI>http://127.0.0.1/movie.mp4</TrackURI>"));
            LoopbackPeer.soap(PHONE, base, "RenderingControl", "SetVolume", "<Channel>Master</Channel><DesiredVolume>30</DesiredVolume>");
            await(() -> events.contains("volume 30"));

            Thread.sleep(Math.max(0, accepted + 4100 - System.currentTimeMillis())); // PLAYING is reported for 4 s after a new URI
            // Once the window is over, the state must match what getPlayState returns.
            String transport = LoopbackPeer.soap(PHONE, base, "AVTransport", "GetTransportInfo", "");
            assertTrue(transport, transport.contains("<CurrentTransportState>PAUSED_PLAYBACK</CurrentTransportState>")
                    && transport.contains("<CurrentTransportStatus>OK</CurrentTransportStatus>"));
            LoopbackPeer.soap(PHONE, base, "AVTransport", "Stop", "");
            await(() -> events.contains("stop"));
        } finally {
            // Called in finally so a failed assertion still stops the server. Its stop event is
            // awaited afterwards.
            sink.stopServer();
        }
        await(() -> events.contains("server stop"));
    }

    private BDDLNASinkWrapper start() {
        BDDLNASinkWrapper sink = new BDDLNASinkWrapper();
        sink.bindSdk(RuntimeEnvironment.getApplication(), "", "", "", null);
        sink.setServerListener(new IServerListener() {
            @Override public void onStart(int id, ServerInfo info) { events.add("server start"); }
            @Override public void onStop(int id) { events.add("server stop"); }
            @Override public void onError(int id, int what, int extra) { events.add("server error " + what); }
            @Override public void onCast(int id, CastInfo info) { events.add("cast " + info.url); }
        });
        sink.setActionListener(new IActionListener() {
            @Override public void onSetUrlSuccess(CastInfo i) { events.add("url " + i.url + " " + i.mediaTitle + " " + i.mimeType); }
            @Override public void onPlay(float speed) { events.add("play " + speed); }
            @Override public void onPause() { events.add("pause"); }
            @Override public void onStop() { events.add("stop"); }
            @Override public void onSeek(long position, int skipFrames) { events.add("seek " + position); }
            @Override public void onVolume(int volume) { events.add("volume " + volume); }
        });
        sink.setReverseControl(new IReverseControl() {
            @Override public String getPlayState() { return "PAUSED_PLAYBACK"; }
            @Override public long getDuration() { return 600000; }
            @Override public long getCurrentPosition() { return 90000; }
        });
        sink.setPreemptListener(new IPreemptListener() {
            // Only records the client, so the test decides through notifyPreempt when to accept
            // it.
            @Override public void onPreempt(String protocol, ClientInfo client) { preempting = client; }
        });
        sink.startServer("Living Room");
        // Startup is reported through onStart, so the search must not begin before that event.
        await(() -> events.contains("server start"));
        return sink;
    }

    /** Subscribes a callback server that answers every NOTIFY and queues its body. */
    private BlockingQueue<String> subscribe(String eventPath) throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        // Bound to the phone's address, so the CALLBACK names the same address that the SUBSCRIBE
        // comes from.
        ServerSocket server = new ServerSocket(0, 0, InetAddress.getByName(PHONE));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket sock = server.accept()) {
                    InputStream in = sock.getInputStream();
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    // Reads the head one byte at a time up to the blank line, so no body byte is
                    // consumed before Content-Length is known.
                    while (!head.toString("UTF-8").endsWith("\r\n\r\n")) {
                        head.write(in.read());
                    }
                    // The match ignores case, so a Content-Length header in any letter case is
                    // found. If no such header exists, the replace returns the whole head,
                    // parseInt throws and the thread ends.
                    int length = Integer.parseInt(head.toString("UTF-8").replaceAll("(?is).*content-length: *(\\d+).*", "$1"));
                    bodies.add(new String(in.readNBytes(length), StandardCharsets.UTF_8));
                    sock.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // Any failure, including accept on a closed server, ends the loop and the
                    // thread.
                    return;
                }
            }
        });
        // A daemon thread, so the endless accept loop does not keep the JVM alive after the test.
        thread.setDaemon(true);
        thread.start();
        // TIMEOUT: Second-300 asks for a 300 s subscription.
        String res = LoopbackPeer.http(PHONE, base, "SUBSCRIBE", eventPath, "CALLBACK: <http://" + PHONE + ":" + server.getLocalPort()
                + "/notify>\r\nNT: upnp:event\r\nTIMEOUT: Second-300\r\n", "");
        assertTrue(res, res.startsWith("HTTP/1.1 200") && res.contains("SID: uuid:"));
        return bodies;
    }

    /** The bodies received until one contains text, joined. */
    private static String poll(BlockingQueue<String> bodies, String text) throws InterruptedException {
        StringBuilder all = new StringBuilder();
        // The bodies are joined because the text may sit in any NOTIFY. Each wait lasts at most 5
        // s before the assertion fails.
        while (all.indexOf(text) < 0) {
            String body = bodies.poll(5, TimeUnit.SECONDS);
            assertTrue("no NOTIFY with " + text + " in " + all, body != null);
            all.append(body);
        }
        return all.toString();
    }
}
