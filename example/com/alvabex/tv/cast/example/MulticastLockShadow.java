package com.alvabex.tv.cast.example;

import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Robolectric's multicast lock, able to print itself as Android's can (Robolectric's leaves the lock's binder null,
 * so toString throws). Named in src/test/resources/robolectric.properties.
 */
@Implements(WifiManager.MulticastLock.class)
public class MulticastLockShadow extends ShadowWifiManager.ShadowMulticastLock {
    @Implementation
    @Override
    public String toString() {
        return "MulticastLock{ " + (isHeld() ? "held" : "not held") + " }";
    }
}
