/*
 * Receives the result of a cloud call, which is either an error code with a message or a typed
 * CloudResponse.
 */
package com.bytedance.ott.cloud.common.api;

import com.bytedance.ott.cloud.common.network.CloudResponse;

public interface CloudCallback<T extends CloudResponse> {
    void onError(int errorCode, String errorMessage);

    void onResponse(T response);
}
