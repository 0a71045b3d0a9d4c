// Stand-in for the host's GlobalHandler: a handler on the main looper.
package com.alvabex.utility;

import android.os.Handler;
import android.os.Looper;

public class GlobalHandler {
    private static Handler mainHandler;

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }
}
