/*
 * Flat data holder for one command exchanged over the link. It has fields for every command kind,
 * so only the fields a given command uses carry meaning; the rest keep their Java defaults of
 * null, 0 or 0.0.
 */
package com.zaltatro.link.sink.bean;

public class Cmd {
    public String cmd;
    public String url;
    public float speed;
    public int position;
    public String types;
    public String protocols;
    public String name;
    public String ip;
    public int port;
    public int version;
    //说明发送端从哪里来的ip
    public String sourceIp;
    public String aesKey;
    public String aesIV;
    public String message;
    public String sourceExtra;
    public String header;
    public int bullet;
    public long startPosition;
    public int volume;
    public int loopMode;
    /**
     * Command names are exact, case-sensitive strings; PING alone is lower-case.
     */
    public static final String PING = "ping";
    public static final String PLAY = "Play";
    public static final String PAUSE = "Pause";
    public static final String STOP = "Stop";
    public static final String SEEK = "Seek";
    public static final String SPEED = "Speed";
    public static final String MESSAGE = "Message";
    public static final String EXTRA = "Extra";
    public static final String BULLET = "Bullet";
    public static final String RESUME = "Resume";
    public static final String REGISTER = "Register";
    public static final String UNREGISTER = "Unregister";

    /**
     * Query commands and volume commands follow the same naming style as the playback commands
     * above.
     */
    public static final String GET_DEVICE_INFO = "GetDeviceInfo";
    public static final String GET_NET_INFO = "GetNetInfo";
    public static final String GET_STATUS_INFO = "GetStatusInfo";
    public static final String GET_VOLUME_INFO = "GetVolumeInfo";
    public static final String SET_VOLUME = "SetVolume";
    public static final String ADD_VOLUME = "AddVolume";
    public static final String SUB_VOLUME = "SubVolume";
    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public String mediaAlbumUrl;
    public int mimeType;
    public String connectID;
    public int tag;
    /**
     * Prints only cmd, url and ip; the other fields, including aesKey and aesIV, never appear in
     * this output.
     */
    @Override
    public String toString() {
        return "Cmd{" +
                "cmd=" + cmd +
                ", url=" + url +
                ", ip=" + ip +
                '}';
    }
}
