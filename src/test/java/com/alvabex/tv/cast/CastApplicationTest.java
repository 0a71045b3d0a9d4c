/*
 * Runs the plug-in as its host starts it, under Robolectric, and reaches it over loopback as a
 * phone would. A single test follows the whole path in order: the device-name broadcasts, the
 * servers coming up, a link ping, an SSDP search for the renderer, SOAP calls that set and play a
 * URI, and the cast screen playing it through pause and play. names reads the name broadcasts
 * recorded by the shadow application.
 */
package com.alvabex.tv.cast;

import static com.zaltatro.cast.common.LoopbackPeer.IP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alvabex.tv.cast.biz.CastActivity;
import com.alvabex.tv.cast.biz.CastSceneFragment;
import com.alvabex.tv.cast.biz.SinkVideoPlayerControllerProxy;
import com.alvabex.tv.cast.example.ExampleHost;
import com.alvabex.tv.cast.example.HostApp;
import com.alvabex.tv.cast.initializer.CastSdkInitializer;
import com.alvabex.tv.plugin.projectcast.CastAbility;
import com.jupiter.builddependencies.dependency.ServiceManager;
import com.ss.android.videoshop.mediaview.SimpleMediaView;
import com.ss.cast.sink.api.ByteCastSink;
import com.zaltatro.cast.common.LoopbackPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The plug-in as its host starts it (HostApp), reached from outside on loopback as a phone would. Native graphics,
 * as in the example, also gives it a sandbox of its own, so the plug-in's singletons stay apart from other tests'.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastApplicationTest {
    /**
     * SSDP search for MediaRenderer devices; MX: 1 asks for replies within one second.
     */
    private static final String DLNA_SEARCH = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\n"
            + "MX: 1\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The plug-in lives as long as its process, and Robolectric resets Android's state before each test: so one
     * test follows it from onCreate to a cast on the screen.
     */
    @Test
    public void startsAnnouncesServesAndPlaysADlnaCast() throws Exception {
        assertNotNull(ServiceManager.getService(CastAbility.class));
        // Startup broadcasts the host's device name once.
        assertEquals(List.of(HostApp.DEVICE_NAME), names());
        app.sendBroadcast(new Intent("android.intent.action.cast.getdevicename"));
        ExampleHost.turn(0);
        // After the looper turn, the request broadcast has been answered with a second name
        // broadcast.
        assertEquals(List.of(HostApp.DEVICE_NAME, HostApp.DEVICE_NAME), names());

        assertTrue(ExampleHost.until(CastSdkInitializer.INSTANCE::getServerStarted, 10_000));
        try {
            int linkPort = ByteCastSink.getInstance().getServiceInfo(ByteCastSink.BDLINK).port;
            // A ping sent in a cmd header gets the plain success body.
            assertEquals("{\"status\":\"success\"}", LoopbackPeer.linkPost(linkPort, "cmd: ping\r\n", ""));
            String[] found = new String[1];
            assertTrue(ExampleHost.until(() -> (found[0] = LoopbackPeer.search("239.255.255.250", DLNA_SEARCH,
                    "USN: uuid:" + LoopbackPeer.rendererUdn(app), 1000)) != null, 10_000));
            // Keeps only host:port from the LOCATION header; the SOAP calls are built from it.
            String renderer = found[0].replaceAll("(?s).*LOCATION: http://([^/\\s]+)/.*", "$1");
            String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                    + "<item><dc:title>Big Buck</dc:title><upnp:class>object.item.videoItem</upnp:class></item></DIDL-Lite>";
            // The DIDL-Lite text is escaped so that it travels as the text of CurrentURIMetaData;
            // the renderer reads the title back from it, checked below as "Big Buck".
            LoopbackPeer.soap(IP, renderer, "AVTransport", "SetAVTransportURI", "<CurrentURI>http://127.0.0.1/movie.mp4</CurrentURI>"
                    + "<CurrentURIMetaData>" + didl.replace("<", "&lt;").replace(">", "&gt;") + "</CurrentURIMetaData>");
            LoopbackPeer.soap(IP, renderer, "AVTransport", "Play", "<Speed>1</Speed>");
            ExampleHost host = new ExampleHost();
            SimpleMediaView[] media = new SimpleMediaView[1];
            // Polls until the cast screen shows a media view that is playing this exact URL, and
            // keeps that view for the pause and play checks.
            assertTrue(ExampleHost.until(() -> {
                ActivityController<? extends Activity> shown = host.follow(null);
                Object scene = shown == null ? null : ((CastActivity) shown.get()).getCurrentScene();
                media[0] = scene instanceof CastSceneFragment ? ((CastSceneFragment) scene).getMediaView() : null;
                return media[0] != null && media[0].getPlayEntity() != null && media[0].isPlaying()
                        && "http://127.0.0.1/movie.mp4".equals(media[0].getPlayEntity().getVideoUrl());
            }, 10_000));
            assertEquals("Big Buck", SinkVideoPlayerControllerProxy.INSTANCE.getPlayInfo().getTitle());
            LoopbackPeer.soap(IP, renderer, "AVTransport", "Pause", "");
            // The same view must stop playing after Pause and resume after Play.
            assertTrue(ExampleHost.until(() -> !media[0].isPlaying(), 5000));
            LoopbackPeer.soap(IP, renderer, "AVTransport", "Play", "<Speed>1</Speed>");
            assertTrue(ExampleHost.until(media[0]::isPlaying, 5000));
        } finally {
            // Stops the sink's servers even when an assertion fails.
            ByteCastSink.getInstance().stopServer();
        }
    }

    /**
     * Every deviceName extra from the name-change broadcasts, in the order they were sent.
     */
    private List<String> names() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.cast.changedevicename".equals(i.getAction()))
                .map(i -> i.getStringExtra("deviceName")).collect(Collectors.toList());
    }
}
