// Stand-in for the host long connection's message listener.
package com.alvabex.android.tv.connection.listener;

public interface ILongConnectionCommonMessageListener {
    /** True when the listener consumed the message. */
    boolean onMessageIntercept(byte[] data);

    void onReceiveMessage(byte[] data);

    void onConnected();

    void onDisconnect();
}
