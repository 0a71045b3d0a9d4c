/*
 * Tests live casting end to end on a Robolectric host, with the test acting as a phone on
 * loopback. setUp writes the plug-in settings, registers a launcher Home activity, waits for the
 * receiver's link server and opens a socket whose serve thread records every message the TV sends
 * back. cast sends a link Play whose play_info carries live_info built by streams, and playing and
 * liveView wait for a CastActivity showing CastLiveScene with the room playing. The tests then
 * drive the room through link commands, remote keys and server-side status pushes, and check room
 * state, views, toasts, logged events and messages to the phone.
 */
package com.alvabex.tv.cast.biz.live;

import static com.zaltatro.cast.common.LoopbackPeer.IP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvabex.hostcommon.proxy.common.applog.AppLogCompat;
import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.biz.CastActivity;
import com.alvabex.tv.cast.biz.CastSceneFragment;
import com.alvabex.tv.cast.biz.utils.ClickThrottle;
import com.alvabex.tv.cast.example.ExampleHost;
import com.alvabex.tv.cast.example.HostApp;
import com.alvabex.tv.cast.initializer.CastSdkInitializer;
import com.alvabex.tv.plugin.common.settings.PlayerLocalDefaultSettings;
import com.alvabex.tv.plugin.common.settings.PluginSettings;
import com.bytedance.android.purelive.api.PureLive;
import com.bytedance.android.purelive.api.PureLiveService;
import com.bytedance.android.purelive.api.callback.DataType;
import com.bytedance.android.purelive.api.model.PureLivePlayerStatus;
import com.bytedance.android.purelive.api.model.PureRoom;
import com.bytedance.android.purelive.api.model.RoomStatus;
import com.ss.android.videoshop.mediaview.SimpleMediaView;
import com.ss.cast.sink.api.ByteCastSink;
import com.zaltatro.cast.common.LoopbackPeer;
import com.zaltatro.cast.linkcommon.security.SecurityUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Live casts from a phone on loopback (link Play with live_info) to the plug-in as its host starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, qualifiers = "w960dp-h540dp-land-mdpi")
// Each test's own instrumentedPackages (naming no class) gives it a sandbox of its own: the plug-in starts fresh.
public class CastLiveSceneTest {
    /**
     * Used to register Home as the launcher activity and to check the activity started when a cast
     * ends.
     */
    private static final String HOME = Home.class.getName();
    /**
     * Drives the host: follow(null) gives the controller of the shown activity or null, act sends
     * input, and the static until and turn wait.
     */
    private final ExampleHost host = new ExampleHost();
    /**
     * The live service rooms are read from; setPrepareDelay sets how late rooms prepare and
     * notifyData feeds server status to a room.
     */
    private final PureLiveService live = PureLive.service();
    /**
     * Copy-on-write because the serve thread adds while the test thread streams over it in until
     * conditions.
     */
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    /**
     * The phone's loopback server on a free port; stays null when the Assume in setUp skips the
     * test, which tearDown checks.
     */
    private ServerSocket phone;
    /**
     * Port of the receiver's link server, to which LoopbackPeer.linkCmd sends every phone command.
     */
    private int link;

    /**
     * Settings and prepare delay are written before the first cast so the scene reads them when it
     * starts; the phone socket opens only after the receiver's port is known to be ours.
     */
    @Before
    public void setUp() throws Exception {
        PluginSettings settings = PluginSettings.inst();
        settings.mCastLiveReplaceSDKParams.set(1);
        settings.mEnableCastStartPlayDowngrade.set(1);
        settings.mEnableCastPlayingDowngrade.set(1);
        settings.mEnableCastPlayingUpgrade.set(1);
        // Manual quality choices in other tests must not hold back the automatic switches (cooldowns in days).
        settings.mCastLivePlayStrategyConfig.set("{start_play_downgrade_threshold:1000,start_play_downgrade_compensate_threshold:"
                + "3000,playing_upgrade_stall_period_threshold:2000,start_play_downgrade_manual_adjust_threshold:-1,"
                + "playing_downgrade_manual_adjust_threshold:-1,playing_upgrade_manual_adjust_threshold:-1}");
        settings.mCastLiveFirstFrameToSystemMedia.set(1);
        settings.mCastLiveFirstFrameTime.set(500L);
        // Rooms prepare at once; the fallback and late-start tests raise this to 800 and 1500 ms.
        live.setPrepareDelay(0);
        // The host's home screen, which a cast that ends as the task root goes back to.
        ComponentName home = new ComponentName(RuntimeEnvironment.getApplication(), HOME);
        // Without a launcher activity in the package manager, nothing is started when a cast that
        // is the task root ends, and the Home check in the stop test would fail.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(home);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(home,
                new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        // Fails the test if the server has not started within 10 s.
        assertTrue(ExampleHost.until(CastSdkInitializer.INSTANCE::getServerStarted, 10_000));
        link = ByteCastSink.getInstance().getServiceInfo(ByteCastSink.BDLINK).port;
        Assume.assumeTrue("another run on this machine holds 127.0.0.1:" + link, listening(link));
        // Port 0 asks for a free port and backlog 10 bounds queued connections; the port goes to
        // the TV in each Play.
        phone = new ServerSocket(0, 10, InetAddress.getByName(IP));
        Thread thread = new Thread(this::serve);
        // Daemon so a thread blocked in accept never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() throws Exception {
        // setUp stopped before opening the socket, so there is no cast to stop.
        if (phone == null) return;
        // Stops the cast before the socket closes, and turn gives the receiver 100 ms to handle it
        // and send its last messages.
        LoopbackPeer.linkCmd(link, "{cmd:Stop}");
        ExampleHost.turn(100);
        // Closing makes the blocked accept throw, and the serve loop then ends on isClosed.
        phone.close();
    }

    /** The host's home screen. */
    public static class Home extends Activity {
    }

    /** Whether this process listens on 127.0.0.1:port: the receiver takes the port when only its IPv6 side binds. */
    private static boolean listening(int port) throws Exception {
        Set<String> sockets = new HashSet<>();
        // Collects this process's descriptor targets so that only sockets it owns count; one that
        // closes while being read is skipped.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                sockets.add(Files.readSymbolicLink(fd.toPath()).toString());
            } catch (IOException ignored) {
                // closed meanwhile
            }
        }
        // The hex loopback address and the port as four uppercase hex digits, as /proc/net/tcp
        // writes them; port 8080 gives "0100007F:1F90".
        String local = String.format("0100007F:%04X", port);
        // IPv4 and IPv6 tables are searched together, since the receiver may bind either way.
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get("/proc/net/tcp")));
        lines.addAll(Files.readAllLines(Paths.get("/proc/net/tcp6")));
        // Per line, field 1 is the local address, field 3 the state (0A is listening) and field 9
        // the socket inode; a match needs the port, either a plain IPv4 address or the IPv4-mapped
        // form in tcp6, the listening state and an inode among this process's sockets.
        return lines.stream().map(l -> l.trim().split("\\s+")).anyMatch(f -> f[1].endsWith(local)
                && (f[1].length() == local.length() || f[1].startsWith("0000000000000000FFFF0000")) && f[3].equals("0A")
                && sockets.contains("socket:[" + f[9] + "]"));
    }

    /** The phone's link server: keeps each message the TV sends (JSON, Base64, SecurityUtil, as sent). */
    private void serve() {
        // One request per connection, each closed by the try after the reply; any failure drops
        // only that connection.
        while (!phone.isClosed()) {
            try (Socket sock = phone.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
                int length = 0;
                // Reads headers up to the blank line; 15 is the length of "content-length:", and
                // the length stays 0 when no such header comes.
                for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                    if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
                }
                char[] body = new char[length];
                // read may return fewer chars than asked, so it loops until the whole body is in.
                for (int n = 0; n < length; ) n += in.read(body, n, length - n);
                // The body is undone in the reverse of how it was sent: SecurityUtil decoding,
                // then Base64 without line breaks, then UTF-8.
                String json = new String(Base64.decode(SecurityUtil.decode(new String(body)), Base64.NO_WRAP), StandardCharsets.UTF_8);
                // The envelope's message field is itself a JSON string, so it is parsed a second
                // time and the inner object is kept.
                received.add(new JSONObject(new JSONObject(json).getString("message")));
                // A fixed success reply; 20 is the byte length of the JSON body.
                sock.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 20\r\n\r\n{\"status\":\"success\"}"
                        .getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // closed
            }
        }
    }

    /** Stream data as the live server gives it: ld, sd and hd, each with its flv (and tsl when asked) and sdk_params. */
    private static String streams(String suffix, boolean tsl) throws Exception {
        // Suffix "5" marks the H.265 set, so sd's flv reads /pull/sd5.flv there and /pull/sd.flv
        // in the H.264 set.
        JSONObject data = new JSONObject();
        for (String[] q : new String[][]{{"ld", "854x480"}, {"sd", "1280x720"}, {"hd", "1920x1080"}}) {
            // sdk_params is a JSON string, not an object, with an empty VCodec; the first test
            // checks the plug-in's rewritten form.
            JSONObject main = new JSONObject().put("flv", "http://127.0.0.1/pull/" + q[0] + suffix + ".flv")
                    .put("sdk_params", new JSONObject().put("VCodec", "").put("resolution", q[1]).put("extra", 1).toString());
            // Only the ld, sd and hd entries carry tsl, and the pause-and-seek test's name ties
            // seeking to every stream having one.
            if (tsl) main.put("tsl", "http://127.0.0.1/live/" + q[0] + ".tsl");
            data.put(q[0], new JSONObject().put("main", main));
        }
        return new JSONObject().put("data", data).toString();
    }

    /**
     * A phone casts room roomId (qualities ld < sd < hd, target hd; resolution urls ending in ext) by link Play, as JSON
     * play_info with live_info from source ("info": quality info and H.265 data used; else the resolution list's).
     */
    private void cast(long roomId, String ext, boolean tsl, String source) throws Exception {
        // Three qualities in ascending order; the names are shown text the tests never compare.
        JSONArray qualities = new JSONArray()
                .put(new JSONObject().put("sdk_key", "ld").put("name", "流畅").put("resolution", "854x480"))
                .put(new JSONObject().put("sdk_key", "sd").put("name", "标清").put("resolution", "1280x720"))
                .put(new JSONObject().put("sdk_key", "hd").put("name", "高清").put("resolution", "1920x1080"));
        // Both the H.264 and H.265 sets are sent; the first test shows which the plug-in picks
        // from landVideoOpenH265.
        JSONObject liveInfo = new JSONObject().put("room_id", roomId).put("orientation", 2).put("source", source)
                .put("stream_data", streams("", tsl)).put("h265_stream_data", streams("5", tsl)).put("enable_seek", true)
                .put("quality_info", new JSONObject().put("support_quality_list", qualities).put("target_quality_key", "hd"));
        // Resolution list urls use ext, so the m3u8 cast falls back onto /live/hd.m3u8, the url
        // for target hd.
        JSONObject info = new JSONObject().put("video_type", 2).put("title", "Live " + roomId).put("target_resolution", "hd")
                .put("resolution_info_list", new JSONArray()
                        .put(new JSONObject().put("resolution", "ld").put("url", "http://127.0.0.1/live/ld." + ext))
                        .put(new JSONObject().put("resolution", "sd").put("url", "http://127.0.0.1/live/sd." + ext))
                        .put(new JSONObject().put("resolution", "hd").put("url", "http://127.0.0.1/live/hd." + ext)))
                .put("live_info", liveInfo);
        // ip and the phone socket's port tell the TV where to send its messages, which serve then
        // records.
        JSONObject play = new JSONObject().put("ip", IP).put("port", phone.getLocalPort()).put("device_name", "Phone")
                .put("play_info", info);
        // The Play itself must be answered with success before the test waits on the scene.
        assertEquals("success", LoopbackPeer.linkCmd(link, new JSONObject().put("cmd", "Play").put("url", play.toString())
                .put("startPosition", 0).put("speed", 1).toString()).getString("status"));
    }

    private void cast(long roomId) throws Exception {
        cast(roomId, "flv", true, "info");
    }

    /** The room of that id once it plays on the live scene of the shown CastActivity. */
    private PureLiveService.Room playing(long roomId) throws Exception {
        // Waits for the shown activity to carry the live scene and the room to be playing, failing
        // after 10 s.
        assertTrue(until(() -> liveView() != null && live.getRoom(roomId) != null && live.getRoom(roomId).isPlaying()));
        return live.getRoom(roomId);
    }

    private CastLiveView liveView() throws Exception {
        // follow(null) may give null while no activity is shown, so liveView then returns null.
        ActivityController<? extends Activity> controller = host.follow(null);
        Activity shown = controller == null ? null : controller.get();
        // Null while another activity or another scene is current, which the callers treat as not
        // ready yet.
        if (!(shown instanceof CastActivity) || !(((CastActivity) shown).getCurrentScene() instanceof CastLiveScene)) return null;
        return ((CastLiveScene) ((CastActivity) shown).getCurrentScene()).getLiveView();
    }

    private static boolean until(Callable<Boolean> condition) throws Exception {
        return ExampleHost.until(condition, 10_000);
    }

    private void key(int code) throws Exception {
        // Follows the shown activity first so the key goes to it; the 50 ms turn lets the key be
        // handled before the next check.
        host.follow(null);
        host.act("key " + KeyEvent.keyCodeToString(code));
        ExampleHost.turn(50);
    }

    /** The SuggestFormat the room of that id was started with (flv for live, tsl for a time shift). */
    private String format(long roomId) throws Exception {
        // Reads the sd entry only; getString throws when the room's sdk_params carry no
        // SuggestFormat.
        JSONObject main = new JSONObject(live.getRoom(roomId).getStreamData()).getJSONObject("data").getJSONObject("sd")
                .getJSONObject("main");
        return new JSONObject(main.getString("sdk_params")).getString("SuggestFormat");
    }

    /** What the live server reports to the room: a player status (LOADING, RESUME, ERROR) or a room status. */
    private void server(long roomId, Object status) {
        // RoomStatus values go as ROOM_STATUS, anything else as PLAYER_STATUS, to a room built
        // with the id alone.
        live.notifyData(new PureRoom.Builder().id(roomId).build(), status instanceof RoomStatus
                ? DataType.ROOM_STATUS : DataType.PLAYER_STATUS, status);
        // Runs what the notification posted on the main looper before the test checks the room.
        ShadowLooper.idleMainLooper();
    }

    private static void later(long millis) {
        // Advances Robolectric's clock by millis and runs every task that falls due, without
        // waiting in real time.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private boolean logged(String event, String text) {
        // Events are strings beginning with the event name and a space; text may appear anywhere
        // after it.
        return AppLogCompat.getEvents().stream().anyMatch(e -> e.startsWith(event + " ") && e.contains(text));
    }

    @Test
    @Config(instrumentedPackages = "live.sandbox1")
    public void liveCastStartsTheRoomWithTheChosenStreamAndQualityAndTellsThePhone() throws Exception {
        PluginSettings.inst().mLandCastLiveDefaultResolution.set("sd"); // the landscape quality preferred to the target
        // Turns H.265 on, so room 101 must get the H.265 set and sd5.flv.
        PlayerLocalDefaultSettings.landVideoOpenH265 = true;
        try {
            cast(101);
            PureLiveService.Room room = playing(101);
            JSONObject sd = new JSONObject(room.getStreamData()).getJSONObject("data").getJSONObject("sd").getJSONObject("main");
            assertEquals("http://127.0.0.1/pull/sd5.flv", sd.getString("flv"));
            // The plug-in fills VCodec, adds gop, vbitrate and SuggestFormat, and drops the extra
            // key.
            assertEquals("{\"VCodec\":\"bytevc1\",\"gop\":0,\"resolution\":\"1280x720\",\"vbitrate\":0,\"SuggestFormat\":\"flv\"}",
                    sd.getString("sdk_params"));
            assertEquals("sd 1280x720", room.getQuality().sdkKey + " " + room.getQuality().resolution);
            assertFalse(room.isMuted());
            assertTrue(until(() -> logged("castsdk_first_frame", "\"room_id\":101")));
            // Streams with tsl let the phone be told the live can seek; room 102's streams have
            // none, so it gets false.
            assertTrue(until(() -> received.stream().anyMatch(m -> m.toString().contains("\"live_support_seek\":true"))));

            PlayerLocalDefaultSettings.landVideoOpenH265 = false;
            // With source "list" the flv urls come from the resolution list, /live/sd.flv, not
            // from the stream data.
            cast(102, "flv", false, "list"); // H.264 data with the resolution list's urls, its quality read from the data
            room = playing(102);
            sd = new JSONObject(room.getStreamData()).getJSONObject("data").getJSONObject("sd").getJSONObject("main");
            assertEquals("http://127.0.0.1/live/sd.flv", sd.getString("flv"));
            assertEquals("{\"VCodec\":\"h264\",\"gop\":0,\"resolution\":\"1280x720\",\"vbitrate\":0}", sd.getString("sdk_params"));
            assertEquals("sd 1280x720", room.getQuality().sdkKey + " " + room.getQuality().resolution);
            assertTrue(until(() -> received.stream().anyMatch(m -> m.toString().contains("\"live_support_seek\":false"))));
        } finally {
            // Both are process-wide, so they are put back even when an assertion fails.
            PlayerLocalDefaultSettings.landVideoOpenH265 = false;
            PluginSettings.inst().mLandCastLiveDefaultResolution.set("");
        }
    }

    @Test
    @Config(instrumentedPackages = "live.sandbox2")
    public void linkCastPrePullsTheRoomsStreamOnceTheLiveSdkIsUp() throws Exception {
        cast(601);
        // The first cast brings the live SDK up; the second room must then start from a pre-pull.
        playing(601);
        LoopbackPeer.linkCmd(link, "{cmd:Stop}");
        assertTrue(until(() -> live.getRoom(601) == null));
        cast(602);
        assertTrue(playing(602).isPrePulled());
    }

    @Test
    @Config(instrumentedPackages = "live.sandbox3")
    public void phonePausesResumesSeeksWhenEveryStreamHasTslAndStops() throws Exception {
        cast(301);
        playing(301);
        LoopbackPeer.linkCmd(link, "{cmd:Pause}");
        assertTrue(until(() -> live.getRoom(301).isPaused()));
        LoopbackPeer.linkCmd(link, "{cmd:Resume,speed:1}");
        assertTrue(until(() -> live.getRoom(301).isPlaying()));
        // A seek back from live restarts the room on tsl; a seek to 0 returns to flv and shows a
        // toast.
        LoopbackPeer.linkCmd(link, "{cmd:Seek,position:30000}");
        assertTrue(until(() -> "tsl".equals(format(301)) && live.getRoom(301).isPlaying()));
        LoopbackPeer.linkCmd(link, "{cmd:Seek,position:0}");
        assertTrue(until(() -> "flv".equals(format(301)) && ShadowToast.showedToast("已回到直播实时画面")));

        // Without tsl the seek is ignored: the same room object keeps playing on flv.
        cast(302, "flv", false, "info");
        PureLiveService.Room room = playing(302);
        LoopbackPeer.linkCmd(link, "{cmd:Seek,position:30000}");
        // Gives a wrongly handled seek 300 ms to show before the check.
        ExampleHost.turn(300);
        assertTrue(room == live.getRoom(302) && "flv".equals(format(302)));

        // Taken before Stop, as follow may no longer return the activity once it finishes.
        Activity activity = host.follow(null).get();
        LoopbackPeer.linkCmd(link, "{cmd:Stop}");
        // The room is released and the activity finishes; as the task root it then starts Home.
        assertTrue(until(() -> live.getRoom(302) == null && activity.isFinishing()));
        Intent home = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(HOME, home.getComponent().getClassName());
    }

    @Test
    @Config(instrumentedPackages = "live.sandbox4")
    public void remoteCenterPausesWithTheMenuMenuKeySwitchesQualityAndBackTwiceQuits() throws Exception {
        cast(201);
        playing(201);
        // Center pauses, shows the pause tip and icon, and a second Center resumes and hides the
        // tip.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        Activity activity = host.follow(null).get();
        TextView tips = activity.findViewById(R.id.live_pause_tips);
        assertTrue(until(() -> live.getRoom(201).isPaused() && tips.isShown()
                && activity.findViewById(R.id.layout_live_pause_icon).isShown()));
        assertEquals("已暂停，按确认键继续播放", tips.getText().toString());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(until(() -> live.getRoom(201).isPlaying() && !tips.isShown()));

        // Menu opens the quality list while playback goes on, and the tip changes to its playing
        // text.
        key(KeyEvent.KEYCODE_MENU);
        RecyclerView qualities = activity.findViewById(R.id.crv_live_quality_list);
        // Position 1 must be laid out before DPAD_RIGHT can move focus onto it.
        assertTrue(until(() -> qualities.isShown() && qualities.findViewHolderForAdapterPosition(1) != null));
        assertEquals("按确认键暂停", tips.getText().toString());
        assertTrue(live.getRoom(201).isPlaying());
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // from the first quality, focused, to the second
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(until(() -> "sd".equals(live.getRoom(201).getQuality().sdkKey) && !tips.isShown()));
        assertTrue(until(() -> logged("castsdk_clarity_switch_success", "\"clarity_switch\":\"sd\"")));

        // More than the 2 s that make two Backs a quit since the last Back in this process: Robolectric's uptime
        // starts again near 0 in each test, a TV's does not.
        Field lastBack = ClickThrottle.class.getDeclaredField("lastCallTime");
        lastBack.setAccessible(true);
        // Waits for the earlier Back's time plus 2.1 s; with lastCallTime at 5000 and uptime at
        // 1000 that is later(6100), and with an older Back just 2100.
        later(Math.max(0, (long) lastBack.get(null) - SystemClock.uptimeMillis()) + 2100);
        key(KeyEvent.KEYCODE_BACK);
        // The first Back only warns; the room keeps playing until the second.
        assertTrue(ShadowToast.showedToast("再按一次退出投屏"));
        assertTrue(live.getRoom(201).isPlaying());
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(until(() -> live.getRoom(201) == null && activity.isFinishing()));
    }

    @Test
    @Config(instrumentedPackages = "live.sandbox5")
    public void liveWithoutAFirstFrameInTimeFallsBackToTheVideoSceneOnTheStreamsUrl() throws Exception {
        // 800 ms is longer than the 500 ms written to mCastLiveFirstFrameTime in setUp.
        live.setPrepareDelay(800);
        cast(501, "m3u8", true, "info");
        assertTrue(until(() -> {
            // Each follow(null) call looks afresh, so the shown activity can change between polls.
            Activity shown = host.follow(null) == null ? null : host.follow(null).get();
            Object scene = shown instanceof CastActivity ? ((CastActivity) shown).getCurrentScene() : null;
            SimpleMediaView media = scene instanceof CastSceneFragment ? ((CastSceneFragment) scene).getMediaView() : null;
            return media != null && media.getPlayEntity() != null && media.isPlaying()
                    && "http://127.0.0.1/live/hd.m3u8".equals(media.getPlayEntity().getVideoUrl());
        }));
        // After the fallback no live room is left for that id.
        assertEquals(null, live.getRoom(501));
    }

    @Test
    @Config(instrumentedPackages = "live.sandbox6")
    public void qualityStrategyLowersALateStartOnceRecoversAfterStallsAndLowersAgainInALaterCast() throws Exception {
        live.setPrepareDelay(1500); // PREPARED past the 1 s threshold: one restart a quality lower, not a second one
        cast(401);
        // The room must be playing at sd, one step below target hd.
        assertTrue(until(() -> liveView() != null && live.getRoom(401) != null && live.getRoom(401).isPlaying()));
        assertEquals("sd", live.getRoom(401).getQuality().sdkKey);
        server(401, PureLivePlayerStatus.LOADING); // still stalling: the compensation check keeps sd and says so
        // Advances past the 3000 ms compensate threshold written in setUp.
        later(3000);
        assertEquals("sd", live.getRoom(401).getQuality().sdkKey);
        assertEquals("当前网络卡顿，自动降低清晰度观看", ShadowToast.getTextOfLatestToast());
        // Ends the cast so the next rooms start with a prepare delay of 0.
        LoopbackPeer.linkCmd(link, "{cmd:Stop}");
        assertTrue(until(() -> live.getRoom(401) == null));

        live.setPrepareDelay(0);
        // Two casts one after the other: the second shows the downgrade happening again after the
        // first cast's upgrade.
        for (long room : new long[]{402, 403}) {
            cast(room);
            playing(room);
            for (int stall = 0; stall < 2; stall++) { // stalls of over 1 s (the strategy times them by the wall clock)
                server(room, PureLivePlayerStatus.LOADING);
                ExampleHost.turn(1100);
                server(room, PureLivePlayerStatus.RESUME);
            }
            // A third LOADING, after two stalls of over 1 s, moves hd down to sd.
            server(room, PureLivePlayerStatus.LOADING);
            assertEquals("sd", live.getRoom(room).getQuality().sdkKey);
            assertEquals("当前网络卡顿，已为你自动切换至标清", ShadowToast.getTextOfLatestToast());
            server(room, PureLivePlayerStatus.RESUME);
            // 2100 ms is past the 2000 ms playing_upgrade_stall_period_threshold, so sd goes back
            // up to hd.
            ExampleHost.turn(2100); // a stall-free recovery period
            assertEquals("hd", live.getRoom(room).getQuality().sdkKey);
            assertEquals("当前网络良好，已为你自动切换至高清", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    @Config(instrumentedPackages = "live.sandbox7")
    public void aRoomErrorTellsThePhoneAndTheRoomsEndEndsTheCast() throws Exception {
        cast(701);
        playing(701);
        // ERROR releases the room and sends the phone a message with code -100.
        server(701, PureLivePlayerStatus.ERROR);
        assertTrue(until(() -> live.getRoom(701) == null
                && received.stream().anyMatch(m -> m.toString().contains("\"code\":-100"))));
        cast(702);
        playing(702);
        Activity activity = host.follow(null).get();
        // ROOM_FINISH from the server ends the whole cast, not only the room.
        server(702, RoomStatus.ROOM_FINISH);
        assertTrue(until(() -> live.getRoom(702) == null && activity.isFinishing()));
    }
}
