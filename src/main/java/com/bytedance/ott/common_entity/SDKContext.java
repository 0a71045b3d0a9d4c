/*
 * Process-wide holder for the Android context, set by init and read through INSTANCE.
 */
package com.bytedance.ott.common_entity;

import android.content.Context;

public final class SDKContext {
    private static Context context;
    public static final SDKContext INSTANCE = new SDKContext();

    private SDKContext() {
    }

    public static void init(Context context) {
        // Keeps the application context, so the static field doesn't hold a shorter-lived context.
        // A null argument clears it.
        SDKContext.context = context != null ? context.getApplicationContext() : null;
    }

    public final Context getContext() {
        return context;
    }
}
