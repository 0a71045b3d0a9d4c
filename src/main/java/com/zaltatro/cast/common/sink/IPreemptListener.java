package com.zaltatro.cast.common.sink;

/**
 * Asked whether a new sender may take over the screen; the answer goes back through
 * ICastSink.notifyPreempt. A protocol stack calls the one-argument form on its wrapper, and the
 * wrapper calls the form that names its protocol; each has a default for the side that does not
 * implement it, which hands on to the other form.
 */
public interface IPreemptListener {
    default void onPreempt(ClientInfo clientInfo) {
        onPreempt(null, clientInfo);
    }

    default void onPreempt(String protocol, ClientInfo clientInfo) {
        onPreempt(clientInfo);
    }
}
