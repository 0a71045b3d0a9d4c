/*
 * Handles incoming data; LongConnectionInitParams carries one to ILongConnectionApi.init.
 */
package com.bytedance.ott.common.api.spi;

public interface MessageReceiver {
    boolean onBytes(byte[] bytes);

    void onStart();

    void onText(String text);
}
