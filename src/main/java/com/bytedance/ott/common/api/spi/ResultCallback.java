/*
 * Receives either a failure code with a message, or a success result string.
 */
package com.bytedance.ott.common.api.spi;

public interface ResultCallback {
    void onFailure(int resultCode, String resultMessage);

    void onSuccess(String result);
}
