// Stand-in for the live SDK's stream address (com.bytedance.android.livesdkapi.depend.model.live.StreamUrl).
package com.bytedance.android.livesdkapi.depend.model.live;

public class StreamUrl {
    public LiveCoreSDKData liveCoreSDKData;
}
