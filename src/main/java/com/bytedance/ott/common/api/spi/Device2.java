package com.bytedance.ott.common.api.spi;

import com.bytedance.ott.common.bean.CloudDevice;
import com.bytedance.ott.common.bean.DefaultDevice;
import com.bytedance.ott.common.bean.DefaultDevice2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a device. A Java interface, so that Kotlin callers may read its getters both as
 * calls and as properties (device.ip, device.isBdLink). The defaults use the bodies in
 * DeviceDefaults.
 */
public interface Device2 {
    String getIp();

    int getPort();

    String getDeviceName();

    JSONObject getCommonParams();

    String getProtocols();

    default String getExtraProtocols() {
        return DeviceDefaults.getProtocolString(this);
    }

    /**
     * Is device valid.
     */
    boolean isValid();

    default boolean isBdLink() {
        return DeviceDefaults.isBdLink(this);
    }

    // 设备支持的首个协议
    default String getProtocol() {
        return DeviceDefaults.getFirstProtocol(this);
    }

    // 按协议返回对应类型的设备
    default Device2 getActiveDevice() {
        return DeviceDefaults.getActiveDevice(this);
    }

    /**
     * The params the device sent along (net_mask among them): its common params.
     */
    default JSONObject getExtraParams() {
        return getCommonParams();
    }

    /**
     * To json.
     *
     * @return JSONObject
     */
    default JSONObject toJson2() throws JSONException {
        return DeviceDefaults.toJson(this);
    }

    default CloudDevice asCloud() {
        return DeviceDefaults.asCloud(this);
    }

    default DefaultDevice asDefault() {
        return DeviceDefaults.asDefault(this);
    }

    default DefaultDevice2 asTcast() {
        return DeviceDefaults.asTcast(this);
    }
}
