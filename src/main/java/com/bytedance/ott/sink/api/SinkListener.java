/*
 * A sink service that also acts as the hub for other sinks. It takes their registrations and
 * receives SDK events, each with a session callback, SDK name, integer code and extra text. It
 * also learns which sink is currently playing.
 */
package com.bytedance.ott.sink.api;

import com.bytedance.ott.common.api.spi.CastSessionCallback;
import com.bytedance.ott.common.bean.CastSDKName;

public interface SinkListener extends SinkService {

    void registerCallback(SinkService sinkService);

    void onSdkEvent(CastSessionCallback sessionCallback, CastSDKName castSDKName, int what, String extra);

    // Called by a sink as it starts playing.
    void setCurrentSink(SinkService sinkService);

}
