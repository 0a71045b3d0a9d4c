// Stand-in for the live SDK's entry (com.bytedance.android.purelive.api.PureLive).
package com.bytedance.android.purelive.api;

public class PureLive {
    private static final PureLiveService SERVICE = new PureLiveService();

    public static PureLiveService service() {
        return SERVICE;
    }
}
