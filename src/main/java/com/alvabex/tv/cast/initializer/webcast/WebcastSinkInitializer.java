/*
 * Singleton whose init() builds a WebSinkConfig with WebcastEventForwarder.INSTANCE as its bridge
 * event handler and passes it to WebSink.INSTANCE through sendConfig; the instance is created once
 * in the static initializer.
 */
package com.alvabex.tv.cast.initializer.webcast;

import com.bytedance.ott.webcast.sink.WebSink;
import com.bytedance.ott.webcast.sink.config.WebSinkConfig;

public final class WebcastSinkInitializer {

    public static final WebcastSinkInitializer INSTANCE;

    private WebcastSinkInitializer() {
    }

    public final void init() {
        WebSinkConfig sinkConfig = new WebSinkConfig.Builder()
                .setBridgeEvent(WebcastEventForwarder.INSTANCE)
                .build();
        WebSink.INSTANCE.sendConfig(sinkConfig);
    }

    static {
        WebcastSinkInitializer obj = new WebcastSinkInitializer();
        INSTANCE = obj;
    }
}
