/*
 * Reports which CloudDevice the sink uses and whether it is connected.
 */
package com.bytedance.ott.cloud.sink.control;

import com.bytedance.ott.common.bean.CloudDevice;

public interface SinkDevice {

    CloudDevice getDevice();

    boolean isConnected();

}
