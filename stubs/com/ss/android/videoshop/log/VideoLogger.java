// Stand-in for the player framework's logger (com.ss.android.videoshop.log.VideoLogger).
package com.ss.android.videoshop.log;

import android.util.Log;

public class VideoLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
