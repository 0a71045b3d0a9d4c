/*
 * Text channel: canSend checks a device given as a string, and send pushes content.
 */
package com.bytedance.ott.common.api.spi;

public interface TextChannelApi {
    boolean canSend(String device);

    void send(String content);
}
