/*
 * Runs a real NSD helper on loopback that registers a service, then browses for the same type, and
 * checks the found, resolved and lost callbacks in turn. The listener turns the found, lost,
 * registration and error callbacks into strings in one queue, and puts resolved services in a
 * second queue. Each step is then awaited with a bounded poll. tearDown stops discovery and clears
 * the interface property that keeps the helper on loopback.
 */
package com.zaltatro.cast.common.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.zaltatro.cast.common.NetworkUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NsdFactoryTest {
    /**
     * The type is used only by this test, so the browse is unlikely to match services from other
     * software on the machine.
     */
    private static final String TYPE = "_cctest._tcp.";

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<NsdService> resolved = new LinkedBlockingQueue<>();
    /**
     * Kept in a field so that tearDown can stop discovery even when an assertion fails partway
     * through.
     */
    private INsdHelper helper;

    private final NsdListener listener = new NsdListener() {
        @Override public void onNsdServiceFound(NsdService s) { events.add("found " + s.getName()); }
        @Override public void onNsdServiceLost(NsdService s) { events.add("lost " + s.getName()); }
        @Override public void onNsdServiceResolved(NsdService s) { resolved.add(s); }
        @Override public void onNsdRegistered(NsdService s) { events.add("registered " + s.getName()); }
        @Override public void onNsdUnRegistered(NsdService s) { events.add("unregistered " + s.getName()); }
        @Override public void onNsdDiscoveryFinished() { }
        // Errors go into the same queue as the events. An error therefore takes the place of an
        // expected string, and the assertEquals that follows shows it.
        @Override public void onNsdError(String msg, int code, String extra) { events.add("error " + code + " " + msg); }
    };

    @After
    public void tearDown() {
        if (helper != null) {
            helper.stopDiscovery(null);
        }
        System.clearProperty(NetworkUtil.INTERFACE_PROPERTY);
    }

    /**
     * One helper advertises and browses on loopback: the browse finds and resolves the service, and
     * still reports it lost when the last registration goes (the instances must stay up for it).
     * The app requests no permissions here, which the helper must take (no multicast lock).
     */
    @Test
    public void registeredServiceIsFoundResolvedAndLost() throws Exception {
        // Set before the helper is created, so the helper works on the loopback interface.
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions = null;
        helper = NsdFactory.createNsdHelper(NsdUtils.getNsdType(), app, listener, "test", null);
        Map<String, String> txt = new HashMap<>();
        txt.put("ip", "127.0.0.1");
        txt.put("protver", "1");
        // The returned id is what unregisterService takes further down.
        String id = helper.registerService("Living Room", TYPE, 3530, txt, listener);
        assertEquals("registered Living Room", events.poll(20, TimeUnit.SECONDS));

        helper.startDiscovery(TYPE, null, listener);
        assertEquals("found Living Room", events.poll(20, TimeUnit.SECONDS));
        // JmDNS may report a resolution before the TXT record has come: wait for one that has it.
        NsdService service;
        do {
            service = resolved.poll(20, TimeUnit.SECONDS);
            assertNotNull(service);
        } while (service.getAttrs().isEmpty());
        assertEquals("Living Room", service.getName());
        assertEquals(TYPE, service.getType());
        assertEquals(3530, service.getPort());
        // The resolved TXT map must equal the registered one, both keys and values.
        assertEquals(txt, service.getAttrs());

        helper.unregisterService(id);
        assertEquals("unregistered Living Room", events.poll(20, TimeUnit.SECONDS));
        // Found events may repeat before the loss arrives, so they are skipped. If nothing comes
        // within 20 s, next is null and the assertEquals below fails.
        String next;
        do {
            next = events.poll(20, TimeUnit.SECONDS);
        } while (next != null && next.startsWith("found"));
        assertEquals("lost Living Room", next);
    }
}
