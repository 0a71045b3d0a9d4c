package com.zaltatro.cast.linkcommon.cybergarage.util;

import android.util.Log;

/** Warnings of the UPnP stack go to logcat until off() is called. */
public class Debug {
    private static volatile boolean enabled = true;

    public static void off() {
        enabled = false;
    }

    public static void warning(String msg, Throwable e) {
        if (enabled) {
            Log.w("CyberGarage", msg, e);
        }
    }
}
