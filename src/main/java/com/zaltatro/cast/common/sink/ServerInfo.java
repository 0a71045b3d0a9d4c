/*
 * A mutable holder of a started server's settings. The three-argument constructor sets the name,
 * alias and port and leaves every other field at its default of 0, false or null.
 */
package com.zaltatro.cast.common.sink;

/**
 * A started protocol server, as reported by IServerListener.onStart. aliasName names the protocol.
 */
public class ServerInfo {
    public String deviceName;
    public String aliasName;
    public int serverPort;
    public int surfaceType;
    public boolean showFps;
    public int serviceStatus;
    public int resolution;
    public int remotePort;
    public int playerType;
    public String networkName;
    public int netDelay;
    public int maxFps;
    public int localPreemptModel;
    public int cloudPreemptModel;
    public String language;
    public boolean forceResetMirrorPlayer;
    public int displayMode;

    public ServerInfo() {
    }

    public ServerInfo(String deviceName, String aliasName, int serverPort) {
        this.deviceName = deviceName;
        this.aliasName = aliasName;
        this.serverPort = serverPort;
    }

    @Override
    public String toString() {
        // Logs only the three constructor fields; the other settings never appear.
        return "ServerInfo{deviceName=" + deviceName + ", aliasName=" + aliasName
                + ", serverPort=" + serverPort + "}";
    }
}
