// Stand-in for the new host's (ICastService) live SDK manager.
package com.alvabex.tv.plugin.service.cast;

public interface ICastLiveSDKManager {
    void castLivePreDnsOptimize();

    boolean isHasInit();

    /** Initialises the live SDK, then runs the callback. */
    void initLiveSDK(Runnable callback);
}
