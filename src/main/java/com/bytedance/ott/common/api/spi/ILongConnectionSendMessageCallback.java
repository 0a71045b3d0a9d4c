/*
 * Told whether one ILongConnectionApi.sendMessage call succeeded.
 */
package com.bytedance.ott.common.api.spi;

public interface ILongConnectionSendMessageCallback {
    void onResult(boolean success);
}
