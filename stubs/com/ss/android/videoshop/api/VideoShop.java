// Stand-in for the player framework's entry (com.ss.android.videoshop.api.VideoShop): the application context, taken
// from the first media view.
package com.ss.android.videoshop.api;

import android.content.Context;

public class VideoShop {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    public static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
