/*
 * Reports whether a cloud link is connected and exposes the JSON message listener attached to it.
 */
package com.bytedance.ott.cloud.common.api;

import com.bytedance.ott.common.api.spi.JsonMessageListener;

public interface CloudLink {
    boolean isConnected();

    JsonMessageListener getListener();
}
