package com.zaltatro.cast.common.sink;

/**
 * Custom messages from a sender: one-way, or answered synchronously.
 */
public interface IMessageListener {
    void onMessage(ServiceInfo serviceInfo, String content);

    String onMessageSync(String content);
}
