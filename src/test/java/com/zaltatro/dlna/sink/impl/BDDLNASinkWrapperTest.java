package com.zaltatro.dlna.sink.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltatro.cast.common.NetworkUtil;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ClientInfo;
import com.zaltatro.cast.common.sink.IPreemptListener;
import com.zaltatro.cast.common.sink.ServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A phone's DLNA controller, on plain loopback sockets, casting to the renderer the wrapper starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BDDLNASinkWrapperTest {
    private static final String PHONE = "127.0.0.1";
    private final List<String> events = new CopyOnWriteArrayList<>();
    private volatile ClientInfo preempting;
    private String base;

    @Test
    public void controllerFindsRendererAndDrivesPlayback() throws Exception {
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo");
        BDDLNASinkWrapper sink = start();
        try {
            String search = mSearch("urn:schemas-upnp-org:device:MediaRenderer:1");
            assertTrue(search, search.contains("USN: uuid:"));
            URL location = new URL(search.replaceAll("(?s).*LOCATION: (\\S+).*", "$1"));
            base = location.getHost() + ":" + location.getPort();
            assertTrue(http(PHONE, "GET", location.getPath(), "", "").contains("<friendlyName>Living Room</friendlyName>"));
            assertTrue(http(PHONE, "GET", "/AVTransport.xml", "", "").contains("<name>SetAVTransportURI</name>"));
            BlockingQueue<String> notifications = subscribe("/AVTransport/event");

            String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                    + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\">"
                    + "<dc:title>Big Buck</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>";
            soap(PHONE, "AVTransport", "SetAVTransportURI", "<CurrentURI>http://127.0.0.1/movie.mp4</CurrentURI><CurrentURIMetaData>"
                    + didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "</CurrentURIMetaData>");
            await(() -> preempting != null);
            assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("url")));
            sink.notifyPreempt(true, preempting);
            long accepted = System.currentTimeMillis();
            await(() -> events.contains("url http://127.0.0.1/movie.mp4 Big Buck 0"));

            soap(PHONE, "AVTransport", "Play", "<Speed>1</Speed>");
            soap(PHONE, "AVTransport", "Pause", "");
            await(() -> events.contains("play 1.0") && events.contains("pause"));
            String lastChanges = poll(notifications, "PAUSED_PLAYBACK");
            assertTrue(lastChanges, lastChanges.contains("TransportState val=&quot;TRANSITIONING&quot;"));
            assertFalse(lastChanges, lastChanges.contains("val=&quot;null&quot;"));

            soap("127.0.0.2", "AVTransport", "Seek", "<Unit>REL_TIME</Unit><Target>0:00:10</Target>");
            soap(PHONE, "AVTransport", "Seek", "<Unit>REL_TIME</Unit><Target>0:01:30.000</Target>");
            await(() -> events.contains("seek 90000"));
            assertEquals(events.toString(), 1, events.stream().filter(e -> e.startsWith("seek")).count());

            String position = soap(PHONE, "AVTransport", "GetPositionInfo", "");
            assertTrue(position, position.contains("<TrackDuration>0:10:00</TrackDuration>") && position.contains("<RelTime>0:01:30</RelTime>")
                    && position.contains("<TrackURI>http://127.0.0.1/movie.mp4</TrackURI>"));
            soap(PHONE, "RenderingControl", "SetVolume", "<Channel>Master</Channel><DesiredVolume>30</DesiredVolume>");
            await(() -> events.contains("volume 30"));

            Thread.sleep(Math.max(0, accepted + 4100 - System.currentTimeMillis())); // PLAYING is reported for 4 s after a new URI
            String transport = soap(PHONE, "AVTransport", "GetTransportInfo", "");
            assertTrue(transport, transport.contains("<CurrentTransportState>PAUSED_PLAYBACK</CurrentTransportState>")
                    && transport.contains("<CurrentTransportStatus>OK</CurrentTransportStatus>"));
            soap(PHONE, "AVTransport", "Stop", "");
            await(() -> events.contains("stop"));
        } finally {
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
            @Override public void onPreempt(String protocol, ClientInfo client) { preempting = client; }
        });
        sink.startServer("Living Room");
        await(() -> events.contains("server start"));
        return sink;
    }

    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String mSearch(String st) throws Exception {
        try (MulticastSocket sock = new MulticastSocket(new InetSocketAddress(PHONE, 0))) {
            sock.setNetworkInterface(NetworkInterface.getByInetAddress(InetAddress.getByName(PHONE)));
            sock.setSoTimeout(5000);
            byte[] req = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
                    + st + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            sock.send(new DatagramPacket(req, req.length, InetAddress.getByName("239.255.255.250"), 1900));
            DatagramPacket res = new DatagramPacket(new byte[2048], 2048);
            sock.receive(res);
            String text = new String(res.getData(), 0, res.getLength(), StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("HTTP/1.1 200") && text.contains("ST: " + st));
            return text;
        }
    }

    /** One request on a new connection from localAddr; the whole response. */
    private String http(String localAddr, String method, String path, String headers, String body) throws Exception {
        try (Socket sock = new Socket()) {
            sock.bind(new InetSocketAddress(localAddr, 0));
            sock.connect(new InetSocketAddress(base.split(":")[0], Integer.parseInt(base.split(":")[1])));
            byte[] content = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = sock.getOutputStream();
            out.write((method + " " + path + " HTTP/1.1\r\nHOST: " + base + "\r\nConnection: close\r\n" + headers
                    + "Content-Length: " + content.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(content);
            return new String(sock.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private String soap(String localAddr, String service, String action, String args) throws Exception {
        String type = "urn:schemas-upnp-org:service:" + service + ":1";
        String res = http(localAddr, "POST", "/" + service + "/control", "SOAPACTION: \"" + type + "#" + action
                        + "\"\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n",
                "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle="
                        + "\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + type
                        + "\"><InstanceID>0</InstanceID>" + args + "</u:" + action + "></s:Body></s:Envelope>");
        assertTrue(res, res.startsWith("HTTP/1.1 200") && res.contains("<u:" + action + "Response"));
        return res;
    }

    /** Subscribes a callback server that answers every NOTIFY and queues its body. */
    private BlockingQueue<String> subscribe(String eventPath) throws Exception {
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        ServerSocket server = new ServerSocket(0, 0, InetAddress.getByName(PHONE));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket sock = server.accept()) {
                    InputStream in = sock.getInputStream();
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    while (!head.toString("UTF-8").endsWith("\r\n\r\n")) {
                        head.write(in.read());
                    }
                    int length = Integer.parseInt(head.toString("UTF-8").replaceAll("(?is).*content-length: *(\\d+).*", "$1"));
                    bodies.add(new String(in.readNBytes(length), StandardCharsets.UTF_8));
                    sock.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        String res = http(PHONE, "SUBSCRIBE", eventPath, "CALLBACK: <http://" + PHONE + ":" + server.getLocalPort()
                + "/notify>\r\nNT: upnp:event\r\nTIMEOUT: Second-300\r\n", "");
        assertTrue(res, res.startsWith("HTTP/1.1 200") && res.contains("SID: uuid:"));
        return bodies;
    }

    /** The bodies received until one contains text, joined. */
    private static String poll(BlockingQueue<String> bodies, String text) throws InterruptedException {
        StringBuilder all = new StringBuilder();
        while (all.indexOf(text) < 0) {
            String body = bodies.poll(5, TimeUnit.SECONDS);
            assertTrue("no NOTIFY with " + text + " in " + all, body != null);
            all.append(body);
        }
        return all.toString();
    }
}
