/*
 * Adds to DeviceCommandHandler one getter that returns a Device2.
 */
package com.bytedance.ott.bytecast.sink.internal;

import com.bytedance.ott.common.api.spi.Device2;
import com.bytedance.ott.common.api.spi.DeviceCommandHandler;

public interface SinkProvider extends DeviceCommandHandler {
    Device2 getMessage();
}
