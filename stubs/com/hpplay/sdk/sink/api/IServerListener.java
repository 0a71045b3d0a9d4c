// Stand-in for the Lelink SDK's server listener (com.hpplay.sdk.sink.api.IServerListener).
package com.hpplay.sdk.sink.api;

public interface IServerListener {
    void onStart(int serviceId, ServerInfo serverInfo);

    void onStop(int serviceId);

    void onError(int serviceId, int what, int extra);

    void onAuthSDK(int serviceId, int status);

    void onCast(int serviceId, CastInfo castInfo);

    void onAuthConnect(int serviceId, String message, int code);

    void onConnect(int serviceId, ClientInfo clientInfo);

    void onDisconnect(int serviceId, ClientInfo clientInfo);
}
