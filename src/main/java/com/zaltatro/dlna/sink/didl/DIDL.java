/*
 * Plain holder for the metadata DIDLParse extracts; every field stays null when its element or
 * attribute was absent, and toString prints all six quoted for logging.
 */
package com.zaltatro.dlna.sink.didl;

public class DIDL{
    public String upnpClass;
    public String dcTitle;
    public String album;
    public String mediaArtist;
    public String albumArtURI;
    public String connectId;

    public DIDL() {
    }

    @Override
    public String toString() {
        return "DIDL{" +
                "upnpClass='" + upnpClass + '\'' +
                ", dcTitle='" + dcTitle + '\'' +
                ", album='" + album + '\'' +
                ", mediaArtist='" + mediaArtist + '\'' +
                ", albumArtURI='" + albumArtURI + '\'' +
                ", connectId='" + connectId + '\'' +
                '}';
    }
}
