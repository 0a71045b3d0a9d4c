/*
 * A mutable bag of public fields filled by a protocol stack. Utils.conversionCastInfo copies it
 * with the copy constructor, so a wrapper can rewrite protocol and mimeType without touching the
 * stack's object.
 */
package com.zaltatro.cast.common.sink;

/**
 * One cast as the protocol stacks hand it to the player.
 */
public class CastInfo {
    public String url;
    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public String mediaAlbumUrl;
    /**
     * mimeType and protocol are the fields the wrappers rewrite on their copy.
     */
    public int mimeType;
    public int protocol;
    public int castType;
    public int infoType;
    public int sourceDeviceType;
    public long startPosition;
    public String header;
    /**
     * aesKey and aesIV carry an AES key and initialization vector as strings.
     */
    public String aesKey;
    public String aesIV;
    public String connectID;
    public String clientID;
    public String key;
    public boolean handleInside;
    public ClientInfo clientInfo;
    public StartInfo startInfo;
    public StopInfo stopInfo;
    public SizeInfo sizeInfo;

    public CastInfo() {
    }

    /** A copy with every field of other; the nested infos are shared. */
    public CastInfo(CastInfo other) {
        // Fields are copied one by one, so any field added to the class must be added here too, or
        // copies lose it.
        url = other.url;
        mediaTitle = other.mediaTitle;
        mediaArtist = other.mediaArtist;
        mediaAlbum = other.mediaAlbum;
        mediaAlbumUrl = other.mediaAlbumUrl;
        mimeType = other.mimeType;
        protocol = other.protocol;
        castType = other.castType;
        infoType = other.infoType;
        sourceDeviceType = other.sourceDeviceType;
        startPosition = other.startPosition;
        header = other.header;
        aesKey = other.aesKey;
        aesIV = other.aesIV;
        connectID = other.connectID;
        clientID = other.clientID;
        key = other.key;
        handleInside = other.handleInside;
        // These are copied by reference: editing clientInfo or a nested info on a copy also
        // changes the stack's object.
        clientInfo = other.clientInfo;
        startInfo = other.startInfo;
        stopInfo = other.stopInfo;
        sizeInfo = other.sizeInfo;
    }

    /**
     * A plain holder whose fields default to zero.
     */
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

        public StopInfo() {
        }

        /**
         * Sets both stop fields; the no-argument form leaves them 0.
         */
        public StopInfo(int stopReason, int stopDetail) {
            this.stopReason = stopReason;
            this.stopDetail = stopDetail;
        }
    }

    public static class SizeInfo {
        public int width;
        public int height;
    }

    @Override
    public String toString() {
        // Logs only a subset of fields: header, aesKey, aesIV, the artist and album fields and the
        // nested infos never appear.
        return "CastInfo{url=" + url + ", mediaTitle=" + mediaTitle + ", mimeType=" + mimeType
                + ", protocol=" + protocol + ", castType=" + castType + ", infoType=" + infoType
                + ", clientID=" + clientID + ", connectID=" + connectID
                + ", startPosition=" + startPosition + "}";
    }
}
