// Stand-in for the Lelink SDK's cast info (com.hpplay.sdk.sink.api.CastInfo), as the sink wrapper reads it.
package com.hpplay.sdk.sink.api;

public class CastInfo {
    public int castType;
    public int infoType;
    public int protocol;
    public int sourceDeviceType;
    public String mediaArtist;
    public String mediaAlbumUrl;
    public String mediaAlbum;
    public String key;
    public boolean handleInside;
    public String clientID;
    public String url;
    public String mediaTitle;
    public int mimeType;
    public StartInfo startInfo;
    public StopInfo stopInfo;
    public SizeInfo sizeInfo;

    public static class StartInfo {
        public int width;
        public int type;
        public int height;
        public int frameRate;
        public int bitRate;
    }

    public static class StopInfo {
        public int stopReason;
        public int stopDetail;
    }

    public static class SizeInfo {
        public int width;
        public int height;
    }
}
