package com.zaltatro.cast.linkcommon.cybergarage.upnp.device;

import com.zaltatro.cast.linkcommon.cybergarage.upnp.Device;
import com.zaltatro.cast.linkcommon.cybergarage.util.ThreadCore;

/** Announces the device again halfway through each lease, before control points let it expire. */
public class Advertiser extends ThreadCore {
    private final Device device;

    public Advertiser(Device device) {
        this.device = device;
    }

    @Override
    public void run() {
        while (isRunnable()) {
            try {
                Thread.sleep(device.getLeaseTime() * 500L);
            } catch (InterruptedException e) {
                return;
            }
            if (isRunnable()) {
                device.announce();
            }
        }
    }
}
