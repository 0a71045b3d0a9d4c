package com.bytedance.ott.cloud.sink.control;

import android.content.Context;

import com.bytedance.ott.cloud.common.api.CloudLink;
import com.bytedance.ott.common.api.spi.TextChannelApi;

/**
 * A CloudLink that also tells the test environment, the text channel and the app context.
 */
public interface CloudSink extends CloudLink {

    boolean isBoe();

    boolean isPpe();

    String getTtEnv();

    TextChannelApi getDevice();

    Context getAppContext();

    void showToast(String content);
}
