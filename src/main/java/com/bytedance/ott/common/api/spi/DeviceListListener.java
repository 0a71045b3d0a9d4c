/*
 * Receives a device list lookup result, with a success flag and an int type.
 */
package com.bytedance.ott.common.api.spi;

import com.bytedance.ott.common.bean.CloudDevice;

import java.util.List;

public interface DeviceListListener {
    void onDeviceList(boolean success, List<CloudDevice> list, int type);
}
