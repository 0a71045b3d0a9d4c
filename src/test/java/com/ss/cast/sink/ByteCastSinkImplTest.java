/*
 * Drives ByteCastSink directly as the SDK layer does, with setOption, bindSdk, listeners and
 * startServer, then reaches the started receivers over loopback through link posts, SSDP searches,
 * SOAP calls and DNS-SD browsing. Listener callbacks append short strings to calls, which each
 * test polls with await. The sink is a singleton, so each test stops the server itself before it
 * ends. A device name built from the clock lets the DNS-SD check find this run's service among
 * others.
 */
package com.ss.cast.sink;

import static com.zaltatro.cast.common.LoopbackPeer.IP;
import static com.zaltatro.cast.common.LoopbackPeer.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.content.Context;

import com.ss.cast.sink.api.ByteCastSink;
import com.zaltatro.cast.common.LoopbackPeer;
import com.zaltatro.cast.common.NetworkUtil;
import com.zaltatro.cast.common.api.IActionListener;
import com.zaltatro.cast.common.api.IBindSdkInfoListener;
import com.zaltatro.cast.common.api.IReverseControl;
import com.zaltatro.cast.common.api.IServerListener;
import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.cast.common.sink.ServerInfo;
import com.zaltatro.dlna.sink.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/** The facade as the SDK layer drives it, with a phone's DLNA controller and a BDLink sender on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ByteCastSinkImplTest {
    /**
     * The MediaRenderer search that renderer sends and that the first test repeats after stopping
     * to show the renderer is gone.
     */
    private static final String DLNA_SEARCH = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\n"
            + "MX: 1\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n\r\n";
    /**
     * Copy-on-write because listeners append from sink threads while the test thread reads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final ByteCastSink sink = ByteCastSink.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built from the clock so this run's DNS-SD entry can be told from others on the machine.
     */
    private final String name = "TV-" + Long.toHexString(System.nanoTime());

    @Before
    public void loopback() {
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo");
        // No multicast lock: Robolectric's lock cannot even print itself.
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions = null;
    }

    @Test
    public void linkAndDlnaAnswerAdvertiseAndCastWithoutTheTestAnsweringThePreempt() throws Exception {
        sink.setOption(10057, true);
        bind("BDLink,BDDLNA");
        // The port is read only after both server starts are reported.
        await(() -> calls.contains("start 1") && calls.contains("start 2"));
        int port = sink.getServiceInfo(ByteCastSink.BDLINK).port;
        try {
            assertEquals("{\"status\":\"success\"}", LoopbackPeer.linkPost(port, "cmd: ping\r\n", ""));
            // A BDLink-style search on its own group must be answered with a PORT header naming
            // the link port.
            assertNotNull(LoopbackPeer.search("239.250.250.250", "M-SEARCH * HTTP/1.1\r\nHOST: 239.250.250.250:1900\r\n"
                    + "MAN: \"ssdp:discover\"\r\nSEARCHTARGET: BDLink\r\nPROTOCOL: BDLink\r\nPROTOCOLVERSION: 1\r\n\r\n", "PORT: " + port + "\r\n", 5000));
            String renderer = renderer();
            assertAdvertised(port);
            cast(renderer, IP, "dlna.mp4");
            await(() -> calls.contains("url http://127.0.0.1/dlna.mp4"));
            assertEquals("success", LoopbackPeer.linkCmd(port, "{cmd:Play,url:'http://127.0.0.1/link.mp4',startPosition:0,speed:1}")
                    .getString("status"));
            await(() -> calls.contains("url http://127.0.0.1/link.mp4"));
            // Once per cast (other runs on this machine may cast here too: only these two count).
            assertEquals(calls.toString(), 1, calls.stream().filter(c -> c.endsWith("/dlna.mp4")).count());
            assertEquals(calls.toString(), 1, calls.stream().filter(c -> c.endsWith("/link.mp4")).count());
        } finally {
            sink.stopServer();
            // Reset in finally so later tests run without this option.
            sink.setOption(10057, false);
        }
        // After stopping, the listener's stop report and a refused ping together show the link
        // port closed.
        await(() -> calls.contains("stop 1") && refused(port));
        // A search that waits 2.5 s must get no answer carrying this device's USN, so the renderer
        // no longer responds.
        assertNull(LoopbackPeer.search("239.255.255.250", DLNA_SEARCH, "USN: uuid:" + Utils.getDeviceUDN(context), 2500));
    }

    @Test
    public void lelinkStartReportsTheRefusedAuthorisation() {
        bind("LeLink");
        // The test only waits for both failure reports, one to the bind listener and one as a
        // server error.
        await(() -> calls.contains("lelink fail -1") && calls.contains("error 4 1"));
        sink.stopServer();
    }

    @Test
    public void preemptModeDecidesWhoMayCastWhileOneIsOn() throws Exception {
        bind("BDDLNA");
        await(() -> calls.contains("start 1"));
        // Reporting PLAYING makes the sink see playback in progress, the state the preempt modes
        // judge.
        sink.setReverseControl(new IReverseControl() {
            @Override public String getPlayState() { return "PLAYING"; }
            @Override public long getDuration() { return 0; }
            @Override public long getCurrentPosition() { return 0; }
        });
        String renderer = renderer();
        try {
            // Per the final assertion: under AVOID_HARASS, a from the first address is taken and b
            // from the second refused; c from the first is taken again.
            sink.setPreemptMode(ByteCastSink.PREEMPT_MODE_AVOID_HARASS, ByteCastSink.PREEMPT_LOCAL);
            cast(renderer, "127.0.0.1", "a");
            cast(renderer, "127.0.0.2", "b");
            // the refused phone leaves the first one in control
            LoopbackPeer.soap("127.0.0.1", renderer, "AVTransport", "Pause", "");
            await(() -> calls.contains("pause"));
            cast(renderer, "127.0.0.1", "c");
            // Under RESTRICTED, d is refused even from the address already in control; under FREE,
            // e from the second address is taken.
            sink.setPreemptMode(ByteCastSink.PREEMPT_MODE_RESTRICTED, ByteCastSink.PREEMPT_LOCAL);
            cast(renderer, "127.0.0.1", "d");
            sink.setPreemptMode(ByteCastSink.PREEMPT_MODE_FREE, ByteCastSink.PREEMPT_LOCAL);
            cast(renderer, "127.0.0.2", "e");
            await(() -> calls.contains("url http://127.0.0.1/e"));
            // The regex keeps only the five test casts, so casts from other runs do not disturb
            // the order check.
            assertEquals(Arrays.asList("url http://127.0.0.1/a", "url http://127.0.0.1/c", "url http://127.0.0.1/e"),
                    calls.stream().filter(c -> c.matches("url http://127.0.0.1/[a-e]")).collect(Collectors.toList()));
        } finally {
            // Reset to FREE in finally so later tests are not held back by a stricter mode.
            sink.setPreemptMode(ByteCastSink.PREEMPT_MODE_FREE, ByteCastSink.PREEMPT_LOCAL);
            sink.stopServer();
        }
        await(() -> calls.contains("stop 1"));
    }

    @Test
    public void bleSwitchAdvertisesTheLinkAddress() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The shadow adapter must be on for the sink to reach the BLE advertiser.
        Shadows.shadowOf(adapter).setEnabled(true);
        sink.setOption(10009, "BDLink");
        sink.setOption(10020, true);
        bindAndStart();
        await(() -> calls.contains("start 2"));
        int port = sink.getServiceInfo(ByteCastSink.BDLINK).port;
        // The shadow keeps the last advertising data after the stop, so it can be read afterwards.
        sink.stopServer();
        AdvertiseData data = Shadows.shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData();
        // Six bytes: four for the IPv4 loopback address, then the port as a big-endian short; for
        // example, port 8090 ends in bytes 31 and 154.
        assertArrayEquals(ByteBuffer.allocate(6).put(new byte[] {127, 0, 0, 1}).putShort((short) port).array(),
                data.getServiceData().values().iterator().next());
    }

    /** The "ip:port" of the DLNA renderer started here, from its answer to an M-SEARCH. */
    private String renderer() throws IOException {
        String found = LoopbackPeer.search("239.255.255.250", DLNA_SEARCH, "USN: uuid:" + Utils.getDeviceUDN(context), 5000);
        assertNotNull(found);
        return found.replaceAll("(?s).*LOCATION: http://([^/\\s]+)/.*", "$1");
    }

    private void cast(String renderer, String from, String path) throws IOException {
        // from is the loopback address the call comes from, which the preempt test varies; the
        // metadata is left empty.
        LoopbackPeer.soap(from, renderer, "AVTransport", "SetAVTransportURI",
                "<CurrentURI>http://127.0.0.1/" + path + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>");
    }

    /** Options, bind and start as the SDK layer calls them; server starts and errors, url casts and bind results land in calls. */
    private void bind(String protocols) {
        sink.setOption(10009, protocols);
        bindAndStart();
    }

    private void bindAndStart() {
        // The bind listener is set before bindSdk so its result lands in calls.
        sink.setOption(10000, new IBindSdkInfoListener() {
            @Override public void onByteCastSuccess() { calls.add("bound"); }
            @Override public void onByteCastFail(int code, String msg, Exception e) { calls.add("bind fail " + msg); }
            @Override public void onLelinkSuccess() { calls.add("lelink ok"); }
            @Override public void onLelinkFail(int code, String msg, Exception e) { calls.add("lelink fail " + code); }
        });
        sink.bindSdk(context, "device", "1234", "", null);
        // Listeners and startServer are set up only after the bind reports success.
        await(() -> calls.contains("bound"));
        sink.setServerListener(new IServerListener() {
            @Override public void onStart(int id, ServerInfo info) { calls.add("start " + id); }
            @Override public void onStop(int id) { calls.add("stop " + id); }
            @Override public void onError(int id, int what, int extra) { calls.add("error " + id + " " + what); }
            @Override public void onCast(int id, CastInfo info) { }
        });
        sink.setActionListener(new IActionListener() {
            @Override public void onSetUrlSuccess(CastInfo info) { calls.add("url " + info.url); }
            @Override public void onPlay(float speed) { }
            @Override public void onPause() { calls.add("pause"); }
            @Override public void onStop() { }
            @Override public void onSeek(long position, int tag) { }
            @Override public void onVolume(int volume) { }
        });
        // Starts with this instance's name, which assertAdvertised looks for.
        sink.startServer(name);
    }

    /** The BDLink service is found over DNS-SD under the device name, with the link port. */
    private void assertAdvertised(int port) throws IOException {
        JmDNS browser = JmDNS.create(InetAddress.getByName(IP));
        try {
            // Polls for up to 20 s, each list call waiting 1 s, until an entry with this
            // instance's name appears.
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                for (ServiceInfo info : browser.list("_BDLink._tcp.local.", 1000)) {
                    if (info.getName().equals(name)) {
                        assertEquals(port, info.getPort());
                        // The port is also published as a TXT property string.
                        assertEquals(String.valueOf(port), info.getPropertyString("port"));
                        return;
                    }
                }
            }
            fail("not advertised: " + name);
        } finally {
            browser.close();
        }
    }

    private static boolean refused(int port) {
        // A ping that gets through means the port is still open; an IOException means it is
        // closed.
        try {
            LoopbackPeer.linkPost(port, "cmd: ping\r\n", "");
            return false;
        } catch (IOException e) {
            return true;
        }
    }
}
