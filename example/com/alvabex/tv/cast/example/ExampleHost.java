package com.alvabex.tv.cast.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.alvabex.android.tv.connection.CastSyncSDKManager;
import com.alvabex.tv.cast.biz.player.CastPlayer;
import com.alvabex.tv.cast.initializer.CastSdkInitializer;
import com.alvabex.tv.plugin.projectcast.CastAbility;
import com.alvabex.tv.plugin.projectcast.DeviceName;
import com.alvabex.tv.plugin.scene.TvSceneActivity;
import com.jupiter.builddependencies.dependency.ServiceManager;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.cast.sink.api.ByteCastSink;
import com.zaltatro.cast.common.LoopbackPeer;
import com.zaltatro.cast.common.sink.ServiceInfo;
import com.ss.android.videoshop.mediaview.SimpleMediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Callable;

/**
 * Runs the plug-in under the example host (HostApp) for example.seconds, turning the main looper so the receivers
 * serve casts from outside; prints what the plug-in reports, writes a PNG of each new screen to example.out, and
 * takes one host action per line of standard input (see HELP). Started by build/start.sh, skipped by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class, qualifiers = "w960dp-h540dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleHost {
    static final String HELP = "scene | uri <uri> | web <json> | heartbeat <n> | env | name <name> | key <KEYCODE_...>"
            + " | sync <message> | quit";
    private ActivityController<? extends Activity> shown;
    private String screen = "";
    private String playing = "";
    private String servers = "";
    private String renderer = "";
    private MulticastSocket search; // the latest M-SEARCH for the DLNA renderer, open for its answers
    private long searched;
    private int shots;

    @Test
    public void run() throws Exception {
        long end = now() + 1000 * Long.getLong("example.seconds", 600);
        File out = new File(System.getProperty("example.out", "target/example"));
        out.mkdirs();
        ShadowLog.stream = System.out;
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("[Example] running " + Long.getLong("example.seconds", 600) + " s; commands: " + HELP);
        while (now() < end) {
            turn(50);
            follow(out);
            String line = lines.poll();
            if ("quit".equals(line)) break;
            if (line != null && !line.isEmpty()) {
                try {
                    act(line);
                } catch (RuntimeException e) {
                    System.out.println("[Example] " + line + ": " + e);
                }
            }
        }
        System.out.println("[Example] done");
    }

    /** Real time in ms (Robolectric's clock, which System.currentTimeMillis reads here, moves only when told). */
    static long now() {
        return Instant.now().toEpochMilli();
    }

    /** Waits millis of real time, then runs the main looper with its clock moved on as far. */
    public static void turn(long millis) throws InterruptedException {
        long start = now();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now() - start));
    }

    /** Turns the main looper until condition holds; false if it still fails after millis. */
    public static boolean until(Callable<Boolean> condition, long millis) throws Exception {
        for (long end = now() + millis; !condition.call(); turn(20)) {
            if (now() > end) return false;
        }
        return true;
    }

    /**
     * Opens the activity the plug-in started (a second start reaches the shown one as a new intent), then prints
     * the servers, the screen and the media view's entity when they change, and writes the window to a PNG in out
     * (unless null) on each new screen.
     */
    public ActivityController<? extends Activity> follow(File out) throws IOException, ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent != null) {
            System.out.println("[Host] start activity " + intent + " " + intent.getExtras());
            if (shown != null && !shown.get().isFinishing() && shown.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                shown.newIntent(intent);
            } else {
                shown = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                        intent).setup();
            }
        }
        String now = CastSdkInitializer.INSTANCE.getServerStarted() ? "started" : "stopped";
        ServiceInfo link = ByteCastSink.getInstance().getServiceInfo(ByteCastSink.BDLINK);
        now += (link == null ? "" : ", link port " + link.port) + renderer(now.equals("started"));
        if (!now.equals(servers)) {
            servers = now;
            System.out.println("[Server] " + now);
        }
        if (shown == null) return null;
        Activity activity = shown.get();
        Object scene = activity instanceof TvSceneActivity ? ((TvSceneActivity) activity).getCurrentScene() : null;
        now = activity.getClass().getSimpleName() + (scene == null ? "" : " / " + scene.getClass().getSimpleName());
        if (!now.equals(screen)) {
            screen = now;
            System.out.println("[Screen] " + now + (out == null ? "" : " -> " + png(activity, new File(out, "screen-" + ++shots + ".png"))));
        }
        SimpleMediaView media = scene instanceof CastPlayer ? ((CastPlayer) scene).getMediaView() : null;
        PlayEntity entity = media == null ? null : media.getPlayEntity();
        String state = entity == null ? "" : entity.getVideoUrl() + (media.isPlaying() ? " playing" : " not playing");
        if (!state.equals(playing)) {
            playing = state;
            System.out.println("[Player] " + state);
        }
        return shown;
    }

    /**
     * ", DLNA renderer " and the address of the renderer's latest answer to an M-SEARCH, sent each second while the
     * servers are started and the renderer has its UDN (it stores that before it listens, and a rename restarts it on
     * another port); "" before it answers.
     */
    private String renderer(boolean started) throws IOException {
        String udn = started ? LoopbackPeer.rendererUdn(RuntimeEnvironment.getApplication()) : null;
        if (udn == null) return renderer = "";
        if (now() - searched >= 1000) {
            if (search != null) search.close();
            search = LoopbackPeer.send("239.255.255.250", "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
                    + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n");
            searched = now();
        }
        String answer = LoopbackPeer.answer(search, udn, 0);
        return answer == null ? renderer : (renderer = ", DLNA renderer " + answer.replaceAll("(?s).*LOCATION: (\\S+).*", "$1"));
    }

    /** Lays out and draws the activity's window into a PNG file. */
    private static File png(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /**
     * A remote key pressed and released on the shown activity's window, as the framework takes it: out of touch mode,
     * and an arrow that no view takes moves the focus that way.
     */
    public void key(int keyCode) throws InterruptedException {
        if (shown == null) throw new IllegalStateException("no activity shown");
        View decor = shown.get().getWindow().getDecorView();
        Object root = ReflectionHelpers.callInstanceMethod(decor, "getViewRootImpl");
        ReflectionHelpers.callInstanceMethod(root, "ensureTouchMode", ClassParameter.from(boolean.class, false));
        boolean taken = decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = decor.findFocus();
        View next = taken || direction == 0 || focused == null ? null : focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction); // as the window moves focus on an arrow nothing took
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        turn(300);
    }

    /** One host action: a CastAbility call, a remote key on the shown activity, or a long-connection message. */
    public void act(String line) throws InterruptedException {
        String[] word = line.split(" ", 2);
        String arg = word.length > 1 ? word[1] : "";
        CastAbility cast = ServiceManager.getService(CastAbility.class);
        switch (word[0]) {
            case "scene": shown = HostActivity.showCloudBind(); break;
            case "uri": System.out.println("[Host] parseCastCommand " + cast.parseCastCommand(Uri.parse(arg))); break;
            case "web": cast.sendWebEvent(arg, null); break;
            case "heartbeat": cast.sendCastHeartBeatEvent(Integer.parseInt(arg)); break;
            case "env": cast.sendAsyncCastEnvEvent(); break;
            case "name": cast.changeDeviceName(new DeviceName(arg)); break;
            case "key":
                key(KeyEvent.keyCodeFromString(arg));
                screen = ""; // the key may change what is shown: a new PNG
                break;
            case "sync": CastSyncSDKManager.receive(arg.getBytes(StandardCharsets.UTF_8)); break;
            default: System.out.println("[Example] commands: " + HELP);
        }
    }
}
