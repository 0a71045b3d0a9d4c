/*
 * Callback for incoming messages: one method returns a reply string, the other also receives the
 * sender's service info.
 */
package com.zaltatro.link.sink.api;

public interface IMessageListener {
    String onMessageSync(String message);

    void onMessage(BDLinkServiceInfo serviceInfo, String message);
}
