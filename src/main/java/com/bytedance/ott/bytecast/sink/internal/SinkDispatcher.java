/*
 * Extends the cast handler with one dispatch entry taking a Device2, a VideoInfo2 and an int
 * state, plus a getter for a ResolutionInfo.
 */
package com.bytedance.ott.bytecast.sink.internal;

import com.bytedance.ott.bytecast.core.api.SinkCastHandler;
import com.bytedance.ott.common.api.spi.Device2;
import com.bytedance.ott.common.bean.ResolutionInfo;
import com.bytedance.ott.common.bean.VideoInfo2;

public interface SinkDispatcher extends SinkCastHandler {
    void dispatch(Device2 message, VideoInfo2 info, int state);

    ResolutionInfo getResolution();
}
