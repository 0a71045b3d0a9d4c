/*
 * Re-sends its device's alive announcement on a background thread: each pass sleeps the device's
 * lease time in seconds, then calls announce for every host address, for as long as the thread
 * stays runnable.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

import com.zaltatro.cast.linkcommon.cybergarage.util.ThreadCore;

public class CastAdvertiser extends ThreadCore {
    private CastDevice device;

    public CastAdvertiser(CastDevice device) {
        this.device = device;
    }

    public CastDevice getDevice() {
        return this.device;
    }

    @Override
    public void run() {
        long leaseTime = (long) this.device.getLeaseTime();
        while (isRunnable()) {
            try {
                Thread.sleep(leaseTime * 1000);
            } catch (InterruptedException interruptedException) {
            }
            this.device.announce();
        }
    }
}
