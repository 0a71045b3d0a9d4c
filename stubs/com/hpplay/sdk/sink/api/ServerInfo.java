// Stand-in for the Lelink SDK's server info (com.hpplay.sdk.sink.api.ServerInfo). No Lelink server ever starts here
// (see LelinkCast), so none is ever filled in.
package com.hpplay.sdk.sink.api;

public class ServerInfo {
    public String deviceName;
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
    public String language;
    public boolean forceResetMirrorPlayer;
    public int displayMode;
    public int cloudPreemptModel;
}
