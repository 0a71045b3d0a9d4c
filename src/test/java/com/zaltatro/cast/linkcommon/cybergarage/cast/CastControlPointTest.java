package com.zaltatro.cast.linkcommon.cybergarage.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltatro.cast.common.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CastControlPointTest {

    /** An alive NOTIFY whose PORT is not a number is dropped, and the next one still adds its device. */
    @Test
    public void badPortDoesNotStopTheNotifySocket() throws Exception {
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo");
        List<String> added = new CopyOnWriteArrayList<>();
        CastControlPoint controlPoint = new CastControlPoint();
        controlPoint.setProtocol("BDLink");
        controlPoint.setSearchTarget("BDLink");
        controlPoint.addDeviceChangeListener(new CastDeviceChangeListener() {
            public void deviceAdded(CastDevice dev) {
                // other receivers on this machine may announce too: only the two sent here count
                if (dev.getDeviceId().matches("bad|good")) added.add(dev.getDeviceId() + " " + dev.getPort());
            }
            public void deviceRemoved(CastDevice dev) { }
        });
        assertTrue(controlPoint.start());
        try (MulticastSocket s = new MulticastSocket(new InetSocketAddress("127.0.0.1", 0))) {
            s.setNetworkInterface(NetworkInterface.getByName("lo"));
            for (String[] dev : new String[][]{{"bad", "x"}, {"good", "3530"}}) {
                byte[] data = ("NOTIFY * HTTP/1.1\r\nHOST: 239.250.250.250:1900\r\nNTS: ssdp:alive\r\nDEVICEID: " + dev[0]
                        + "\r\nSERVICE: BDLink\r\nPROTOCOL: BDLink\r\nIP: 127.0.0.1\r\nPORT: " + dev[1] + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
                s.send(new DatagramPacket(data, data.length, InetAddress.getByName("239.250.250.250"), 1900));
            }
        }
        for (int i = 0; i < 500 && added.isEmpty(); i++) {
            Thread.sleep(10);
        }
        controlPoint.stop();
        // Each socket on the interface (one per local address) hears the group, so a device may be added twice.
        assertEquals(Collections.singleton("good 3530"), new HashSet<>(added));
    }
}
