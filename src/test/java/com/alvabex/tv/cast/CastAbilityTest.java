/*
 * Drives the plug-in through the calls a host makes on CastAbility, under Robolectric with HostApp
 * starting it. Each test waits for the sink's servers first and stops them afterwards. Sender
 * plays a phone's receiver on loopback and queues every message the sink posts to it, decoded to
 * JSON. Helpers poll for results with ExampleHost.until, so work posted to the main looper can run
 * while a test waits. report captures the report line an event prints, and playing reads what the
 * cast screen is showing.
 */
package com.alvabex.tv.cast;

import static com.zaltatro.cast.common.LoopbackPeer.IP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.alvabex.tv.cast.biz.CastActivity;
import com.alvabex.tv.cast.biz.CastSceneFragment;
import com.alvabex.tv.cast.example.ExampleHost;
import com.alvabex.tv.cast.example.HostApp;
import com.alvabex.tv.cast.initializer.CastSdkInitializer;
import com.alvabex.tv.plugin.common.settings.PluginSettings;
import com.alvabex.tv.plugin.projectcast.CastAbility;
import com.alvabex.tv.plugin.projectcast.CastHostAbility;
import com.alvabex.tv.plugin.projectcast.DeviceName;
import com.alvabex.tv.plugin.projectcast.HostCastAbility;
import com.bytedance.mira.Mira;
import com.jupiter.builddependencies.dependency.ServiceManager;
import com.ss.android.videoshop.mediaview.SimpleMediaView;
import com.ss.cast.sink.api.ByteCastSink;
import com.zaltatro.cast.common.LoopbackPeer;
import com.zaltatro.cast.linkcommon.security.SecurityUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** What the host asks of the plug-in through CastAbility, with the plug-in started as the host starts it (HostApp). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class CastAbilityTest {
    /**
     * castUris expects these two broadcast actions, in order, as the result of each
     * parseCastCommand call.
     */
    private static final String SUCCESS = "android.intent.action.INVOKE_XSG_CAST_SUCCESS";
    private static final String FAILED = "android.intent.action.INVOKE_XSG_CAST_FAILED";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Looked up when each test instance is built, after HostApp has registered the service.
     */
    private final CastAbility cast = ServiceManager.getService(CastAbility.class);
    private final ExampleHost host = new ExampleHost();

    @Before
    public void serversUp() throws Exception {
        // The test fails if the servers are not up within ten seconds.
        assertTrue(ExampleHost.until(CastSdkInitializer.INSTANCE::getServerStarted, 10_000));
    }

    @After
    public void serversDown() {
        // Stopping the servers releases their ports after each test.
        ByteCastSink.getInstance().stopServer();
    }

    // Each test's own instrumentedPackages (naming no class) gives it a sandbox of its own, so the plug-in starts as
    // in a new process: it keeps its state in singletons for the life of its process.

    /** Vendor play command, Hisense bdlink_info with a reconnect to the sender, openSchema, the result broadcasts. */
    @Test
    @Config(instrumentedPackages = "hostcalls.uri")
    public void castUris() throws Exception {
        // The sender is opened first so that its port can go into bdlink_info; try-with-resources
        // closes it at the end.
        try (Sender phone = new Sender()) {
            // Encoded twice: the command inside the movie URL, then the whole movie URL as the
            // cast_url parameter.
            String movie = "http://127.0.0.1/a.mp4?command=" + Uri.encode("{\"action\":\"play\"}");
            assertTrue(cast.parseCastCommand(Uri.parse("tv://cast?protocol=vendor_demo&cast_url=" + Uri.encode(movie))));
            assertTrue(ExampleHost.until(() -> movie.equals(playing()), 10_000));

            // The ip and port point at the Sender, so the sink's reconnect message arrives in
            // phone.next().
            String info = "{\"ip\":\"127.0.0.1\",\"port\":" + phone.port + ",\"common_params\":{\"aid\":1128},\"play_info\":"
                    + "{\"title\":\"Clip\",\"target_resolution\":\"720p\",\"resolution_info_list\":[{\"url\":\"http://127.0.0.1/b.mp4\",\"resolution\":\"720p\"}]}}";
            assertTrue(cast.parseCastCommand(Uri.parse("tv://cast?dlna_url="
                    + Uri.encode("http://127.0.0.1/?bdlink_info=" + Uri.encode(info)))));
            assertTrue(ExampleHost.until(() -> "http://127.0.0.1/b.mp4".equals(playing()), 10_000));
            // The message field is JSON text in its own right, so it is parsed again before its
            // code is read.
            assertEquals(1003, new JSONObject(phone.next().getString("message")).getInt("code"));
            // without bdlink_info the url itself plays
            assertTrue(cast.parseCastCommand(Uri.parse("tv://cast?dlna_url=" + Uri.encode("http://127.0.0.1/c.mp4"))));
            assertTrue(ExampleHost.until(() -> "http://127.0.0.1/c.mp4".equals(playing()), 10_000));

            String open = "{\"action\":\"openSchema\",\"schema\":\"tvhome://main\"}";
            // An openSchema command inside cast_url starts an activity instead of playing
            // anything.
            assertTrue(cast.parseCastCommand(Uri.parse("tv://cast?protocol=vendor_demo&cast_url="
                    + Uri.encode("http://127.0.0.1/?command=" + Uri.encode(open)))));
            // Robolectric's shadow records started activities; the schema comes back as the
            // intent's data.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(Uri.parse("tvhome://main"), opened.getData());

            // Without a cast_url the call returns false and broadcasts FAILED.
            assertFalse(cast.parseCastCommand(Uri.parse("tv://cast?protocol=vendor_demo")));
            // The four accepted calls give four SUCCESS broadcasts and the rejected one gives
            // FAILED; the filter keeps only these actions, and their order is compared.
            assertEquals(List.of(SUCCESS, SUCCESS, SUCCESS, SUCCESS, FAILED), shadowOf(app).getBroadcastIntents().stream()
                    .map(Intent::getAction).filter(a -> a.startsWith("android.intent.action.INVOKE_XSG")).collect(Collectors.toList()));
        }
    }

    /** A web sendEvent reaches the sender and is acknowledged to the host; a sender's webEvent reaches the host. */
    @Test
    @Config(instrumentedPackages = "hostcalls.web")
    public void webEvents() throws Exception {
        BlockingQueue<JSONObject> toHost = new LinkedBlockingQueue<>();
        // Swaps in a host ability that queues every event sent to the host, so the test can read
        // the acknowledgements in order.
        ServiceManager.registerService(CastHostAbility.class, new HostCastAbility() {
            @Override public boolean sendEvent(String data) {
                try {
                    toHost.add(new JSONObject(data));
                } catch (Exception e) {
                    // An event that is not JSON fails the test from the sink's thread.
                    throw new AssertionError(e);
                }
                return true;
            }

            // Settings lookups still go to HostApp's ability, so the plug-in reads the same
            // settings as before.
            @Override public Object getPluginSettings(String key) { return HostApp.HOST_ABILITY.getPluginSettings(key); }
        });
        try (Sender phone = new Sender()) {
            // The device points the sink at the Sender, so sendEvent posts the message to it.
            String device = "{\"ip\":\"127.0.0.1\",\"port\":" + phone.port + ",\"protocols\":\"BDLink\",\"device_name\":\"Phone\"}";
            cast.sendWebEvent("{\"uuid\":\"u1\",\"action\":\"sendEvent\",\"params\":{\"device\":" + device
                    + ",\"message\":\"hello\"}}", null);
            JSONObject sent = new JSONObject(phone.next().getString("message"));
            assertEquals("webEvent", sent.getString("action"));
            assertEquals("hello", sent.getString("message"));
            // The acknowledgement carries the uuid of the request it answers.
            JSONObject ack = next(toHost);
            assertEquals("u1", ack.getString("uuid"));
            assertEquals("success", ack.getJSONObject("params").getString("message"));

            String message = "{\"action\":\"webEvent\",\"message\":\"hi\",\"ip\":\"127.0.0.1\",\"port\":" + phone.port
                    + ",\"device_name\":\"Phone\"}";
            // until the link receiver is up its port reads as the first default, which another run may hold: resend
            JSONObject event = null;
            // Up to ten sends, each followed by a wait of up to one second for the event to reach
            // the host.
            for (int i = 0; i < 10 && event == null; i++) {
                // The port is read again on each try, so once the receiver has bound, its real
                // port is used.
                int linkPort = ByteCastSink.getInstance().getServiceInfo(ByteCastSink.BDLINK).port;
                try {
                    LoopbackPeer.linkCmd(linkPort, new JSONObject().put("cmd", "Message").put("ip", IP).put("port", phone.port)
                            .put("name", "Phone").put("message", message).toString());
                } catch (IOException refused) {
                }
                event = poll(toHost, 1000);
            }
            assertNotNull(event);
            assertEquals("onEvent", event.getString("action"));
            assertEquals("hi", event.getJSONObject("params").getString("message"));
            assertEquals(phone.port, event.getJSONObject("params").getJSONObject("device").getInt("port"));

            cast.sendWebEvent("{\"uuid\":\"u2\",\"action\":\"startSearch\"}", null);
            // The expected text contains a full-width colon and is matched exactly.
            assertEquals("action：startSearch not support", next(toHost).getJSONObject("params").getString("message"));
            // Without a device in params the sink cannot pick a target and answers "device not
            // found".
            cast.sendWebEvent("{\"uuid\":\"u3\",\"action\":\"sendEvent\",\"params\":{\"message\":\"hello\"}}", null);
            assertEquals("device not found", next(toHost).getJSONObject("params").getString("message"));
        } finally {
            // Puts HostApp's ability back even when an assertion fails.
            ServiceManager.registerService(CastHostAbility.class, HostApp.HOST_ABILITY);
        }
    }

    /** Heartbeat and env report go to AppLog with the common fields; only with the keep-alive flag they start Lelink. */
    @Test
    @Config(instrumentedPackages = "hostcalls.report")
    public void heartbeatAndEnvReport() throws Exception {
        try {
            // with the keep-alive flag and no Lelink plug-in record the heartbeat is still reported
            PluginSettings.inst().lelinkProcessKeepAliveOpt.set(1);
            // report returns the event's parameters; heartbeat_type echoes the argument, here 2.
            assertEquals(2, report(() -> cast.sendCastHeartBeatEvent(2), "castsdk_heartbeat_sink_env_biz").getInt("heartbeat_type"));
            PluginSettings.inst().lelinkProcessKeepAliveOpt.set(0);
            // Adds the plug-in record while the keep-alive flag is off.
            Mira.setPlugin("com.alvabex.tv.lelink", 100, true);
            JSONObject heartbeat = report(() -> cast.sendCastHeartBeatEvent(1), "castsdk_heartbeat_sink_env_biz");
            assertEquals(1, heartbeat.getInt("heartbeat_type"));
            assertEquals("7000000000000000001", heartbeat.getString("tv_device_id"));
            // With the flag off, the heartbeat starts no service.
            assertNull(shadowOf(app).peekNextStartedService());

            PluginSettings.inst().lelinkProcessKeepAliveOpt.set(1);
            // With the flag on, the env report both logs the event and, asynchronously, starts the
            // check service awaited below.
            JSONObject env = report(cast::sendAsyncCastEnvEvent, "cast_sink_env_biz");
            assertEquals("__ott_cast__", env.getString("cast_type"));
            assertTrue(env.getString("cast_process_env"), new JSONObject(env.getString("cast_process_env")).getBoolean("cast_sdk_is_init"));
            assertTrue(ExampleHost.until(() -> shadowOf(app).peekNextStartedService() != null, 5000));
            // The started service must be this class.
            assertEquals("com.alvabex.android.common.businesslib.common.app.LelinkCheck",
                    shadowOf(app).getNextStartedService().getComponent().getClassName());
        } finally {
            // Resets the flag and removes the record, so later code in the same process does not
            // see them.
            PluginSettings.inst().lelinkProcessKeepAliveOpt.set(0);
            Mira.setPlugin("com.alvabex.tv.lelink", 100, false);
        }
    }

    /** Runs call and returns the parameters of the AppLog event it reports (the AppLog stand-in prints each). */
    private static JSONObject report(Runnable call, String event) throws Exception {
        // Standard output is swapped for a buffer so that the printed report line can be found.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each printed line visible to log.toString() while until polls.
        System.setOut(new PrintStream(log, true));
        try {
            call.run();
            assertTrue(event, ExampleHost.until(() -> log.toString().contains("[AppLog] " + event + " {"), 5000));
        } finally {
            // The real output is restored even when the wait fails.
            System.setOut(out);
        }
        String text = log.toString();
        // The captured text is echoed to the real output so it still appears in the test log.
        out.print(text);
        String line = text.substring(text.indexOf("[AppLog] " + event + " {"));
        // Takes the line from its first "{" to the next newline: "[report] e {\"a\":1}\n" gives
        // {"a":1}; the line must end with a newline.
        return new JSONObject(line.substring(line.indexOf('{'), line.indexOf('\n')));
    }

    /** A new name restarts the receivers under it: the DLNA description and the link device info answer it. */
    @Test
    @Config(instrumentedPackages = "hostcalls.rename")
    public void rename() throws Exception {
        // The DLNA description must first show the name HostApp set.
        assertTrue(ExampleHost.until(() -> dlnaName().contains(">" + HostApp.DEVICE_NAME + "<"), 10_000));
        cast.changeDeviceName(new DeviceName("Bedroom TV"));
        // The link receiver answers with the new name once it has restarted under it.
        assertTrue(ExampleHost.until(() -> "Bedroom TV".equals(linkName()), 10_000));
        assertTrue(ExampleHost.until(() -> dlnaName().contains(">Bedroom TV<"), 10_000));
    }

    /** The friendlyName element of the DLNA renderer's description, or "" while it is not found. */
    private String dlnaName() throws Exception {
        // Sends an SSDP search for a MediaRenderer and takes only the reply whose USN carries this
        // renderer's UDN, waiting one second.
        String found = LoopbackPeer.search("239.255.255.250", "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
                + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n",
                "USN: uuid:" + LoopbackPeer.rendererUdn(app), 1000);
        if (found == null) return "";
        String[] location = found.replaceAll("(?s).*LOCATION: http://([^/\\s]+)(/\\S*).*", "$1 $2").split(" ");
        // If no friendlyName element is found, replaceAll returns the whole body, which still
        // fails the caller's contains check.
        return LoopbackPeer.http(IP, location[0], "GET", location[1], "", "").replaceAll("(?s).*(<friendlyName>.*</friendlyName>).*", "$1");
    }

    /** The name the link receiver gives in its GetDeviceInfo answer, or null while it is down. */
    private static String linkName() {
        try {
            int port = ByteCastSink.getInstance().getServiceInfo(ByteCastSink.BDLINK).port;
            // Any failure, such as a refused connection or a missing field, returns null, so until
            // keeps polling.
            return LoopbackPeer.linkCmd(port, "{\"cmd\":\"GetDeviceInfo\"}").getJSONObject("result").getString("name");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The URL the cast screen's media view is playing, or null when no cast scene is shown or
     * nothing is playing.
     */
    private String playing() throws Exception {
        ActivityController<? extends Activity> shown = host.follow(null);
        Object scene = shown == null ? null : ((CastActivity) shown.get()).getCurrentScene();
        SimpleMediaView media = scene instanceof CastSceneFragment ? ((CastSceneFragment) scene).getMediaView() : null;
        return media != null && media.getPlayEntity() != null && media.isPlaying() ? media.getPlayEntity().getVideoUrl() : null;
    }

    /**
     * Waits up to ten seconds and fails the test if nothing arrives.
     */
    private static JSONObject next(BlockingQueue<JSONObject> queue) throws Exception {
        JSONObject next = poll(queue, 10_000);
        assertNotNull("nothing came", next);
        return next;
    }

    /** The next item, turning the main looper while waiting; null after millis. */
    private static JSONObject poll(BlockingQueue<JSONObject> queue, long millis) throws Exception {
        JSONObject[] next = new JSONObject[1];
        // The assignment inside the lambda keeps the item; until's own result is ignored, and null
        // comes back on timeout.
        ExampleHost.until(() -> (next[0] = queue.poll()) != null, millis);
        return next[0];
    }

    /** A phone's BDLink receiver on loopback: takes the sink's messages (POST /, encoded) and answers success. */
    static final class Sender implements AutoCloseable {
        final ServerSocket server;
        final int port;
        final BlockingQueue<JSONObject> messages = new LinkedBlockingQueue<>();

        Sender() throws Exception {
            // Port 0 lets the system pick a free port, bound to the loopback IP with a backlog of
            // 5.
            server = new ServerSocket(0, 5, InetAddress.getByName(IP));
            port = server.getLocalPort();
            Thread thread = new Thread(() -> {
                // close() shuts the socket, accept then throws, the exception is swallowed and the
                // loop ends.
                while (!server.isClosed()) {
                    try (Socket sock = server.accept()) {
                        // A five-second read timeout keeps a stalled connection from blocking the
                        // loop.
                        sock.setSoTimeout(5000);
                        InputStream in = sock.getInputStream();
                        StringBuilder head = new StringBuilder();
                        while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.read());
                        // Case-insensitive match on Content-Length; if the header is missing,
                        // parseInt throws and the connection is dropped.
                        int length = Integer.parseInt(head.toString().replaceAll("(?is).*content-length:\\s*(\\d+).*", "$1"));
                        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                        OutputStream res = sock.getOutputStream();
                        // Content-Length 20 is the length of {"status":"success"}; the answer is
                        // sent before decoding, so the sink gets it even if decoding fails.
                        res.write("HTTP/1.1 200 OK\r\nContent-Length: 20\r\nConnection: close\r\n\r\n{\"status\":\"success\"}"
                                .getBytes(StandardCharsets.UTF_8));
                        res.flush();
                        // The body is undone in two steps, SecurityUtil.decode and then Base64,
                        // before it is read as JSON.
                        messages.add(new JSONObject(new String(Base64.decode(SecurityUtil.decode(body), Base64.NO_WRAP),
                                StandardCharsets.UTF_8)));
                    } catch (Exception ignored) {
                    }
                }
            });
            // As a daemon, the thread cannot keep the JVM alive after the tests.
            thread.setDaemon(true);
            thread.start();
        }

        JSONObject next() throws Exception {
            // Waits up to ten seconds for the sink's next message.
            JSONObject next = messages.poll(10, TimeUnit.SECONDS);
            assertNotNull("the sink sent nothing", next);
            return next;
        }

        @Override public void close() throws Exception { server.close(); }
    }
}
