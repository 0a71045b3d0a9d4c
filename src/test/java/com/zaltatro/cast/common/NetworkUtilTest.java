package com.zaltatro.cast.common;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkUtilTest {
    @After
    public void tearDown() {
        System.clearProperty(NetworkUtil.INTERFACE_PROPERTY);
    }

    /** The interface setting alone decides the local addresses, loopback included. */
    @Test
    public void localAddressesComeFromTheInterfaceSetting() {
        System.setProperty(NetworkUtil.INTERFACE_PROPERTY, "lo");
        assertEquals(Collections.singletonList("127.0.0.1"), NetworkUtil.getLocalIpAddr());
    }

    /** The local address on the peer's subnet is chosen, whatever its place in the list. */
    @Test
    public void filterIpPicksThePeersSubnet() {
        assertEquals("192.168.1.7",
                NetworkUtil.filterIp(Arrays.asList("10.0.0.5", "192.168.1.7"), "192.168.1.20"));
        assertEquals("10.0.0.5",
                NetworkUtil.filterIp(Arrays.asList("10.0.0.5", "192.168.1.7"), "fe80::1"));
    }
}
