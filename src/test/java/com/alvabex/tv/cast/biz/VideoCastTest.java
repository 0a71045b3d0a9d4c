/*
 * Drives the plug-in end to end as a phone and a remote would, inside Robolectric with native
 * graphics. findReceivers waits for the SDK's servers, keeps the link server's port and finds the
 * DLNA renderer's host and port by an SSDP search. Each test then casts either with UPnP SOAP
 * actions (dlnaCast, dlna) or with link JSON commands (linkCmd, linkPlay). It checks the result
 * through the shown CastActivity's scene, its SimpleMediaView and layers, the audio manager, the
 * host's event log or a loopback phone server built by serve. The lookup helpers go through
 * host.follow on every call and yield null or false while no cast screen is up, so they can sit
 * inside ExampleHost.until polls.
 */
package com.alvabex.tv.cast.biz;

import static com.zaltatro.cast.common.LoopbackPeer.IP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvabex.tv.cast.biz.engine.CastVideoEngineFactory;
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType;
import com.alvabex.tv.cast.example.ExampleHost;
import com.alvabex.tv.cast.example.HostApp;
import com.alvabex.tv.cast.initializer.CastSdkInitializer;
import com.alvabex.tv.plugin.projectcast.CastHostAbility;
import com.alvabex.tv.plugin.projectcast.HostCastAbility;
import com.jupiter.builddependencies.dependency.ServiceManager;
import com.ss.android.videoshop.layer.stub.BaseVideoLayer;
import com.ss.android.videoshop.mediaview.SimpleMediaView;
import com.ss.cast.sink.api.ByteCastSink;
import com.ss.ttvideoengine.TTVideoEngine;
import com.zaltatro.cast.common.LoopbackPeer;
import com.zaltatro.cast.linkcommon.security.SecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A phone casts video to the plug-in as its host starts it (HostApp); the TV's screen, player and remote answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoCastTest {
    /**
     * An SSDP discovery request for UPnP MediaRenderer devices, sent to the standard SSDP
     * multicast group; MX 1 lets each responder delay its answer by at most one second.
     */
    private static final String DLNA_SEARCH = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\n"
            + "MX: 1\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";
    /**
     * Stands for the host side: follow(null) gives the controller of the activity it currently
     * shows, or null, and key sends a remote key to it.
     */
    private final ExampleHost host = new ExampleHost();
    /**
     * Host and port of the DLNA renderer, cut from the LOCATION header of its search answer; every
     * SOAP call in this class goes there.
     */
    private String renderer;
    /**
     * Port of the link (BDLINK) server that linkCmd and linkPlay send their commands to.
     */
    private int linkPort;

    /**
     * Runs before each test, in this order: the SDK server must be up, then the link server must
     * be bound before its port is read, then the renderer is searched for.
     */
    @Before
    public void findReceivers() throws Exception {
        // Up to 20 s for the SDK initializer to report that its server started; the steps below
        // read the servers it starts.
        assertTrue(ExampleHost.until(CastSdkInitializer.INSTANCE::getServerStarted, 20_000));
        // the link port once its server is up (onStart(2)): while it binds, the port reads as a default another run may hold
        Object sink = ReflectionHelpers.getField(com.bytedance.ott.bytecast.sink.SinkFacade.INSTANCE, "sdkProxy");
        // Reads a private flag of the sink's proxy by reflection and polls it until it turns true.
        assertTrue(ExampleHost.until(() -> ReflectionHelpers.<Boolean>getField(sink, "serverStarted"), 20_000));
        // Read only now, because until the server has bound, the port is not the one it listens
        // on.
        linkPort = ByteCastSink.getInstance().getServiceInfo(ByteCastSink.BDLINK).port;
        // A one-element array so the lambda below can hand its answer out, since a lambda may only
        // capture effectively final locals.
        String[] found = new String[1];
        // The search is retried for up to 20 s until it returns an answer, each try waiting 1000;
        // the expected USN line names this application's renderer UDN.
        assertTrue(ExampleHost.until(() -> (found[0] = LoopbackPeer.search("239.255.255.250", DLNA_SEARCH,
                "USN: uuid:" + LoopbackPeer.rendererUdn(RuntimeEnvironment.getApplication()), 1000)) != null, 20_000));
        renderer = found[0].replaceAll("(?s).*LOCATION: http://([^/\\s]+)/.*", "$1");
    }

    @After
    public void stopReceivers() {
        // Stops the sink's server after each test, whatever its outcome.
        ByteCastSink.getInstance().stopServer();
    }

    // Each test's own instrumentedPackages (naming no class) gives it a sandbox of its own: the plug-in starts fresh,
    // as in a new process, since it keeps its state in singletons for the life of its process.
    @Test
    @Config(instrumentedPackages = "cast.play")
    public void castsOverDlnaAndLinkPlayWithCoverThenTitle() throws Exception {
        // SetAVTransportURI with a titled DIDL item, then Play, as a DLNA sender does.
        dlnaCast("http://127.0.0.1/movie.mp4", "Big Buck");
        // Waits for the cast activity itself; the scene and media view come later.
        assertTrue(ExampleHost.until(() -> host.follow(null) != null, 30_000));
        // the scene comes 100 ms after the activity: the cover shows from the player's start to its first frame
        for (int i = 0; i < 1000 && !isShowing(CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING); i++) {
            // Turns the main looper one task at a time and stops as soon as the starting cover
            // shows, so the window between the player's start and its first frame is not stepped
            // over.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Fails if 1000 tasks went by without the cover showing.
        assertTrue(isShowing(CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING));
        // While the cover shows, the player has not started playing and the title is not yet on
        // screen.
        assertFalse(media().isPlaying() || shownTexts().contains("Big Buck"));
        // Once playing, the cover must be gone and the title shown.
        assertTrue(ExampleHost.until(() -> media().isPlaying(), 30_000));
        assertFalse(isShowing(CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING));
        assertTrue(shownTexts().toString(), shownTexts().contains("Big Buck"));

        // Startpoint 30000 ms, so the position check below proves that the player started from it
        // rather than from zero.
        linkCmd("{cmd:Play,url:'http://127.0.0.1/clip.mp4',mediaTitle:Clip,startPosition:30000,speed:1}");
        assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/clip.mp4"), 10_000));
        assertTrue(media().getCurrentPosition() >= 30000);
        assertTrue(shownTexts().toString(), shownTexts().contains("Clip"));

        // A sender on IP with a free port and a backlog of 5; linkPlay names this port, so the
        // receiver posts its play result here.
        try (ServerSocket sender = new ServerSocket(0, 5, InetAddress.getByName(IP))) {
            BlockingQueue<String> received = serve(sender);
            linkPlay(sender.getLocalPort(), "Two sizes");
            // linkPlay's target_resolution is 720p, so the 720p URL is the one expected to play.
            assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/v2-720.mp4"), 10_000));
            assertTrue(shownTexts().toString(), shownTexts().contains("Two sizes"));
            // The first body posted to the sender, decoded by linkMessage; it must be an
            // on_cast_play_result with code 0.
            JSONObject result = linkMessage(received.poll(5, TimeUnit.SECONDS));
            assertEquals("on_cast_play_result 0", result.getString("action") + " " + result.getJSONObject("message").getInt("code"));
        }
    }

    @Test
    @Config(instrumentedPackages = "sender.controls")
    public void senderControlsActOnTheMediaViewAndReadItsState() throws Exception {
        // This server plays both the UPnP event subscriber and, later, the link sender.
        try (ServerSocket phone = new ServerSocket(0, 5, InetAddress.getByName(IP))) {
            BlockingQueue<String> notices = serve(phone);
            // Subscribes to AVTransport events with a callback to the phone's /notify, so state
            // changes arrive in notices; the answer must carry a SID.
            String sid = LoopbackPeer.http(IP, renderer, "SUBSCRIBE", "/AVTransport/event", "CALLBACK: <http://" + IP + ":"
                    + phone.getLocalPort() + "/notify>\r\nNT: upnp:event\r\nTIMEOUT: Second-300\r\n", "");
            assertTrue(sid, sid.contains("SID: uuid:"));
            // Taken just before the cast, for the 4 s wait below.
            long castAt = System.currentTimeMillis();
            dlnaCast("http://127.0.0.1/movie.mp4", "Big Buck");
            assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/movie.mp4"), 30_000));
            // 600000 ms is ten minutes, which GetPositionInfo must report as TrackDuration
            // 0:10:00.
            engine().setMediaInfo(600_000, 1920, 1080);
            dlna("Pause", "");
            assertTrue(ExampleHost.until(() -> media().isPaused(), 10_000));
            // Bodies are joined until one mentions PAUSED_PLAYBACK, so earlier notices, such as
            // those of the start, do not fail the check.
            assertNotNull(poll(notices, "PAUSED_PLAYBACK"));
            // Sleeps only what is left of the 4.1 s after the cast: if 1.5 s have passed, it
            // sleeps 2.6 s; if more than 4.1 s have passed, it does not sleep.
            Thread.sleep(Math.max(0, castAt + 4100 - System.currentTimeMillis())); // a new URI reads PLAYING for 4 s
            assertTrue(dlna("GetTransportInfo", "").contains("<CurrentTransportState>PAUSED_PLAYBACK<"));
            dlna("Play", "<Speed>1</Speed>");
            assertTrue(ExampleHost.until(() -> media().isPlaying(), 10_000));
            assertNotNull(poll(notices, "PLAYING"));
            // REL_TIME 0:01:30 is 90000 ms into the video.
            dlna("Seek", "<Unit>REL_TIME</Unit><Target>0:01:30</Target>");
            assertTrue(ExampleHost.until(() -> media().getCurrentPosition() >= 90_000, 10_000));
            String position = dlna("GetPositionInfo", "");
            // The "0:01:3" prefix accepts from 90 s up to 99 s, leaving room for playback between
            // the seek and the query.
            assertTrue(position, position.contains("<TrackDuration>0:10:00</TrackDuration>") && position.contains("<RelTime>0:01:3"));
            assertTrue(dlna("GetTransportInfo", "").contains("<CurrentTransportState>PLAYING<"));
            LoopbackPeer.soap(IP, renderer, "RenderingControl", "SetVolume", "<Channel>Master</Channel><DesiredVolume>40</DesiredVolume>");
            AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // 40 percent of the stream's maximum, rounded to the nearest step: with a maximum of
            // 15, 0.4 * 15 + 0.5 = 6.5, which truncates to 6.
            assertTrue(ExampleHost.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == (int) (0.4 * max + 0.5), 10_000));

            // A link play replaces the DLNA one on the same screen; the phone server now receives
            // the receiver's posts.
            linkPlay(phone.getLocalPort(), "Two sizes");
            assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/v2-720.mp4"), 10_000));
            // 300000 ms, which GetStatusInfo must report as trackDuration.
            engine().setMediaInfo(300_000, 1280, 720);
            linkCmd("{cmd:Pause}");
            assertTrue(ExampleHost.until(() -> media().isPaused(), 10_000));
            linkCmd("{cmd:Resume,speed:1}");
            assertTrue(ExampleHost.until(() -> media().isPlaying(), 10_000));
            linkCmd("{cmd:Seek,position:60000}");
            assertTrue(ExampleHost.until(() -> media().getCurrentPosition() >= 60_000, 10_000));
            linkCmd("{cmd:Speed,speed:1.5}");
            // The playback params stay null until a speed is set, so they are checked for null
            // first.
            assertTrue(ExampleHost.until(() -> media().getPlayBackParams() != null && media().getPlayBackParams().getSpeed() == 1.5f, 10_000));
            // The command's answer holds status, trackDuration and relTime under "result".
            JSONObject status = linkCmd("{cmd:GetStatusInfo}").getJSONObject("result");
            assertEquals("PLAYING 300000", status.getString("status") + " " + status.getLong("trackDuration"));
            assertTrue(status.toString(), status.getLong("relTime") >= 60_000);
            // Volume 100 maps to the stream's maximum, and SubVolume and AddVolume then move one
            // step down and back up.
            linkCmd("{cmd:SetVolume,volume:100}");
            assertTrue(ExampleHost.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max, 10_000));
            linkCmd("{cmd:SubVolume}");
            assertTrue(ExampleHost.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max - 1, 10_000));
            linkCmd("{cmd:AddVolume}");
            assertTrue(ExampleHost.until(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == max, 10_000));
            // A Message whose inner JSON string carries code 1004 and source 1080p makes the
            // receiver switch to the 1080p entry of the play's resolution list, keeping the
            // position reached before the switch.
            linkCmd(new JSONObject().put("cmd", "Message").put("ip", IP).put("port", phone.getLocalPort())
                    .put("message", new JSONObject().put("code", 1004).put("source", "1080p").toString()).toString());
            assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/v2-1080.mp4"), 10_000));
            assertTrue(media().getCurrentPosition() >= 60_000);
            linkCmd("{cmd:Stop}");
            // Stop ends the cast by finishing the activity.
            assertTrue(ExampleHost.until(() -> activity().isFinishing(), 10_000));
        }
    }

    @Test
    @Config(instrumentedPackages = "remote.keys")
    public void remoteKeysPauseSeekSwitchAndQuit() throws Exception {
        // Each cast end reported to the host, as "mode json".
        List<String> ends = new ArrayList<>();
        // Registered as the host's cast ability before the cast starts, so the end notification
        // reaches it.
        ServiceManager.registerService(CastHostAbility.class, new HostCastAbility() {
            @Override public void notifyCastEnd(int mode, JSONObject json) { ends.add(mode + " " + json); }
        });
        try (ServerSocket phone = new ServerSocket(0, 5, InetAddress.getByName(IP))) {
            // Only answers the receiver's posts; what they say is not checked here.
            serve(phone);
            linkPlay(phone.getLocalPort(), "Two sizes");
            assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/v2-720.mp4"), 30_000));
            // A ten-minute duration leaves room for the 10 s forward seek below.
            engine().setMediaInfo(600_000, 1280, 720);

            // CENTER pauses and shows the play control; a second CENTER resumes and hides it.
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(ExampleHost.until(() -> media().isPaused() && isShowing(CastVideoLayerType.LAYER_TYPE_PLAY_CONTROL), 10_000));
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(ExampleHost.until(() -> media().isPlaying() && !isShowing(CastVideoLayerType.LAYER_TYPE_PLAY_CONTROL), 10_000));

            // RIGHT during plain playback seeks forward by at least 10 s.
            int before = media().getCurrentPosition();
            host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue(ExampleHost.until(() -> media().getCurrentPosition() >= before + 10_000, 10_000));

            // MENU shows the play control with the resolution choices, among them "1080P"; DOWN,
            // RIGHT and CENTER then pick the 1080p entry.
            host.key(KeyEvent.KEYCODE_MENU);
            assertTrue(ExampleHost.until(() -> isShowing(CastVideoLayerType.LAYER_TYPE_PLAY_CONTROL) && shownTexts().contains("1080P"), 10_000));
            host.key(KeyEvent.KEYCODE_DPAD_DOWN);
            host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
            host.key(KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/v2-1080.mp4"), 10_000));

            // The first BACK only shows this toast and leaves the activity open; the second
            // finishes it.
            host.key(KeyEvent.KEYCODE_BACK);
            assertEquals("再按一次退出投屏", ShadowToast.getTextOfLatestToast());
            assertFalse(activity().isFinishing());
            host.key(KeyEvent.KEYCODE_BACK);
            assertTrue(ExampleHost.until(() -> activity().isFinishing(), 10_000));
            // Exactly one end is reported, with mode 2 and a JSON that starts with the
            // cast_content_type 2 that linkPlay put in common_params.
            assertEquals(1, ends.size());
            assertTrue(ends.get(0), ends.get(0).startsWith("2 {\"cast_content_type\":2,\"end_position\":"));
        }
    }

    @Test
    @Config(instrumentedPackages = "preload")
    public void aCastUrlIsPreloadedWhenTheHostsDataLoaderRuns() throws Exception {
        // Play with no startPosition, so only the preload of its URL is checked.
        linkCmd("{cmd:Play,url:'http://127.0.0.1/clip.mp4',mediaTitle:Clip,speed:1}");
        // Polls the engine's preload tasks until one lists the cast URL.
        assertTrue(ExampleHost.until(() -> TTVideoEngine.getPreloadTasks().stream()
                .anyMatch(task -> Arrays.asList(task.urls).contains("http://127.0.0.1/clip.mp4")), 10_000));
    }

    @Test
    @Config(instrumentedPackages = "recast")
    public void aNewCastReplacesThePlayingOneAndOneWithoutUrlQuits() throws Exception {
        // System.out is teed into log, because the host writes its [AppLog] events there; the
        // PrintStream flushes automatically so each line reaches log at once.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new OutputStream() {
            @Override public void write(int b) { out.write(b); log.write(b); }
        }, true));
        // The finally block puts the real System.out back even when an assertion fails.
        try {
            dlnaCast("http://127.0.0.1/movie.mp4", "Big Buck");
            assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/movie.mp4"), 30_000));
            linkCmd("{cmd:Play,url:'http://127.0.0.1/clip.mp4',mediaTitle:Clip,speed:1}");
            assertTrue(ExampleHost.until(() -> playing("http://127.0.0.1/clip.mp4"), 10_000));
            // Replacing the DLNA cast logs a castsdk_video_over for the old URL; the slashes
            // appear escaped as "\/", the way org.json writes them.
            assertTrue(videoOver(log, "\"url\":\"http:\\/\\/127.0.0.1\\/movie.mp4\""));
            // A Play whose url is a play_info with a title but no resolution list or URL: the
            // receiver quits the cast, and its video_over says error_quit.
            linkCmd(new JSONObject().put("cmd", "Play").put("url", new JSONObject().put("play_info", new JSONObject().put("title", "Nothing"))
                    .put("ip", IP).put("port", 9).toString()).toString());
            assertTrue(ExampleHost.until(() -> activity().isFinishing(), 10_000));
            assertTrue(videoOver(log, "\"exit_type\":\"error_quit\""));
        } finally {
            System.setOut(out);
        }
    }

    /** Whether the host's event log holds a castsdk_video_over with text. */
    private static boolean videoOver(ByteArrayOutputStream log, String text) throws Exception {
        // Only lines that begin with the exact "[AppLog] castsdk_video_over " prefix count, and
        // the text may stand anywhere after it.
        return Arrays.stream(log.toString("UTF-8").split("\n")).anyMatch(l -> l.startsWith("[AppLog] castsdk_video_over ") && l.contains(text));
    }

    private void dlnaCast(String url, String title) throws Exception {
        // The DIDL-Lite item that gives the DLNA cast its title and marks it as a video item.
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"><item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>"
                + title + "</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>";
        // The metadata travels as text inside the SOAP XML, so its angle brackets are escaped.
        LoopbackPeer.soap(IP, renderer, "AVTransport", "SetAVTransportURI", "<CurrentURI>" + url + "</CurrentURI>"
                + "<CurrentURIMetaData>" + didl.replace("<", "&lt;").replace(">", "&gt;") + "</CurrentURIMetaData>");
        LoopbackPeer.soap(IP, renderer, "AVTransport", "Play", "<Speed>1</Speed>");
    }

    /**
     * Sends one AVTransport action and returns the renderer's answer as text, for contains checks.
     */
    private String dlna(String action, String args) throws Exception {
        return LoopbackPeer.soap(IP, renderer, "AVTransport", action, args);
    }

    /** A byte-cast play over link: play_info with two resolutions, sent by a phone whose server listens on port. */
    private void linkPlay(int port, String title) throws Exception {
        // Two resolutions with 720p as the target; the 1080p entry is what the Message and MENU
        // switches pick later.
        JSONObject info = new JSONObject().put("title", title).put("video_id", "v2").put("target_resolution", "720p")
                .put("resolution_info_list", new JSONArray()
                        .put(new JSONObject().put("url", "http://127.0.0.1/v2-720.mp4").put("resolution", "720p").put("show_resolution", "720P"))
                        .put(new JSONObject().put("url", "http://127.0.0.1/v2-1080.mp4").put("resolution", "1080p").put("show_resolution", "1080P")));
        // common_params is put in as a JSON string, not as a nested object.
        JSONObject play = new JSONObject().put("play_info", info).put("ip", IP).put("port", port).put("device_name", "Phone")
                .put("common_params", new JSONObject().put("aid", 1128).put("__tv_business_extra__", new JSONObject().put("cast_content_type", 2)).toString());
        // The whole play_info goes as a string in the Play command's url field.
        linkCmd(new JSONObject().put("cmd", "Play").put("url", play.toString()).put("speed", 1).toString());
    }

    /** The command inside a link Message the receiver POSTed to a sender. */
    private static JSONObject linkMessage(String body) throws Exception {
        // A null body means nothing was posted within the caller's wait.
        assertNotNull(body);
        // The body is undone in two layers: SecurityUtil.decode first, then Base64; the result is
        // JSON whose "message" field is itself a JSON string.
        String json = new String(Base64.decode(SecurityUtil.decode(body), Base64.NO_WRAP), StandardCharsets.UTF_8);
        return new JSONObject(new JSONObject(json).getString("message"));
    }

    /** The bodies received until one contains text, joined; null if none comes within 5 s. */
    private static String poll(BlockingQueue<String> bodies, String text) throws InterruptedException {
        StringBuilder all = new StringBuilder();
        // Searches the joined text, so the match may lie in any body received so far.
        while (all.indexOf(text) < 0) {
            String body = bodies.poll(5, TimeUnit.SECONDS);
            // Each wait is 5 s on its own, so while other bodies keep coming the whole search can
            // last longer.
            if (body == null) return null;
            all.append(body);
        }
        return all.toString();
    }

    private static TTVideoEngine engine() {
        // The engine the factory created last, that is, the one behind the current cast.
        return CastVideoEngineFactory.getInstance().lastEngineRef.get();
    }

    /** A link command, its answer awaited while the main looper turns (a Play is answered once it is accepted). */
    private JSONObject linkCmd(String json) throws Exception {
        // The command runs on another thread, because its answer may need the main looper to turn;
        // checked exceptions are wrapped so the supplier may throw them.
        CompletableFuture<JSONObject> answer = CompletableFuture.supplyAsync(() -> {
            try {
                return LoopbackPeer.linkCmd(linkPort, json);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // Turns the looper until the answer is done or 10 s pass.
        assertTrue(ExampleHost.until(answer::isDone, 10_000));
        // A command that failed rethrows here, wrapped in an ExecutionException.
        return answer.get();
    }

    /** A phone's own HTTP server: the body of each request to it, answered with 200. */
    private static BlockingQueue<String> serve(ServerSocket server) {
        // Each request body is added as it arrives; the test takes them from this queue.
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket sock = server.accept()) {
                    InputStream in = sock.getInputStream();
                    ByteArrayOutputStream head = new ByteArrayOutputStream();
                    while (!head.toString("UTF-8").endsWith("\r\n\r\n")) head.write(in.read());
                    // The (?is) flags match the header name in any case and let .* cross lines;
                    // the number read tells how many body bytes follow.
                    int length = Integer.parseInt(head.toString("UTF-8").replaceAll("(?is).*content-length: *(\\d+).*", "$1"));
                    String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                    received.add(body);
                    sock.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // Any exception ends the loop, including the one accept throws once the test's
                    // try-with-resources closes the server socket.
                    return;
                }
            }
        });
        // A daemon thread, so it does not keep the JVM alive after the tests.
        thread.setDaemon(true);
        thread.start();
        return received;
    }

    /**
     * Null while the host shows no activity.
     */
    private CastActivity activity() throws Exception {
        ActivityController<? extends Activity> shown = host.follow(null);
        return shown == null ? null : (CastActivity) shown.get();
    }

    /**
     * Null unless the current scene is a CastSceneFragment with its media view.
     */
    private SimpleMediaView media() throws Exception {
        CastActivity activity = activity();
        Object scene = activity == null ? null : activity.getCurrentScene();
        return scene instanceof CastSceneFragment ? ((CastSceneFragment) scene).getMediaView() : null;
    }

    /**
     * True only while the media view plays the given URL.
     */
    private boolean playing(String url) throws Exception {
        SimpleMediaView media = media();
        return media != null && media.isPlaying() && media.getPlayEntity() != null && url.equals(media.getPlayEntity().getVideoUrl());
    }

    /**
     * The layer is looked up by the ordinal of its type.
     */
    private boolean isShowing(CastVideoLayerType type) throws Exception {
        SimpleMediaView media = media();
        BaseVideoLayer layer = media == null ? null : media.getLayer(type.ordinal());
        return layer != null && layer.isShowing();
    }

    /** The texts of every text view shown on the activity's window. */
    private List<String> shownTexts() throws Exception {
        // Reads the current activity's window each time, so texts from a screen that was replaced
        // are not included.
        List<String> texts = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also needs every ancestor visible, so texts in hidden layers are skipped.
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
