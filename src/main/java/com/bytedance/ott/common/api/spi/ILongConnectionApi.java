/*
 * Long-lived connection: init supplies the MessageReceiver for incoming data, and sendMessage
 * sends typed content, reporting back through a callback.
 */
package com.bytedance.ott.common.api.spi;

import com.bytedance.ott.common.bean.LongConnectionInitParams;

public interface ILongConnectionApi {
    boolean isConnected();

    void init(LongConnectionInitParams initParams);

    void sendMessage(String type, String content, ILongConnectionSendMessageCallback callback);
}
