/*
 * Receives a NetworkRequest value and returns nothing.
 */
package com.bytedance.ott.common.api.spi;

import com.bytedance.ott.common.bean.NetworkRequest;

public interface InfoCallback {
    void onInfo(NetworkRequest networkRequest);
}
