/*
 * Joins the sink state listener and the provider contract into one controller, which also exposes
 * its dispatcher, event reporter, cast info and a SinkConfig through plain getters.
 */
package com.bytedance.ott.bytecast.sink.internal;

import com.zaltatro.cast.common.sink.CastInfo;
import com.bytedance.ott.bytecast.core.api.SinkStateListener;
import com.bytedance.ott.bytecast.sink.config.SinkConfig;
import com.bytedance.ott.bytecast.sink.event.SinkEventReporter;

public interface SinkController extends SinkStateListener, SinkProvider {
    SinkDispatcher getDispatcher();

    SinkEventReporter getEvents();

    CastInfo getCastInfo();

    SinkConfig getCastState();
}
