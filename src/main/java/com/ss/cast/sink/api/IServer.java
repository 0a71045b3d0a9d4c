/*
 * Defines a cast server's lifecycle. First bind with a context and register a listener. Then start
 * with a device name and a list of IPs, and restart or stop it later. Protocols, private channel,
 * debug mode and numbered options configure it.
 */
package com.ss.cast.sink.api;

import android.content.Context;

import com.zaltatro.cast.common.api.IServerListener;

import java.util.List;

public interface IServer
{
    /**
     *
     * @param context
     */
    void bindSdk(Context context);

    /**
     *
     * @param listener
     */
    void setServerListener(IServerListener listener);

    /**
     *
     * @param deviceName
     * @param IPs
     */
    void startServer(String deviceName, List<String> IPs);

    void reStartServer();

    void stopServer();

    void addProtocols(List<String> protocols);

    void setPrivateChannel(String privateChannel);

    void setDebugMode(boolean enable);

    /**
     * Unlike ByteCastSink.setOption, this returns nothing, so results come back only through other
     * channels.
     */
    void setOption(int comd, Object ...extra);
}
