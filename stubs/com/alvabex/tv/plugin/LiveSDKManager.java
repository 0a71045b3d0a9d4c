// Stand-in for the old host's live SDK manager: initialising marks the live SDK ready and tells the listener.
package com.alvabex.tv.plugin;

public class LiveSDKManager {
    public interface InitListener {
        void onInitFinish();
    }

    private static volatile boolean hasInit;

    public static void castLivePreDnsOptimize() {
    }

    public static boolean isHasInit() { return hasInit; }

    public static void initLiveSDK(InitListener listener) {
        hasInit = true;
        if (listener != null) listener.onInitFinish();
    }
}
