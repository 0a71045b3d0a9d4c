// Stand-in for the host's long-connection service interface (registered by the host in ServiceManager).
package com.alvabex.android.tv.connection.abs;

public interface ILongConnectionService {
    void makeSureConnected();

    boolean isConnected();

    boolean isSupportLongConnection();
}
