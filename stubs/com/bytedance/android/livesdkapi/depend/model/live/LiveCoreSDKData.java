// Stand-in for the live SDK's stream data (com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData): the
// pull data (stream JSON) and the quality entries.
package com.bytedance.android.livesdkapi.depend.model.live;

public class LiveCoreSDKData {
    public PullData pullData;

    public static class PullData {
        public String streamData;
    }

    public static class Quality {
        public String name;
        public String sdkKey;
        public int level;
        /** "WxH", e.g. "1920x1080". */
        public String resolution;
        public String encodeFormat;
    }
}
