/*
 * Gson-annotated description of a device, holding an app id, a device id, a name and extra
 * common_params. It has only setters, so its fields are read back only through serialization or
 * reflection.
 */
package com.bytedance.ott.common.bean;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public final class DeviceInfo2 {
    @SerializedName("app_id")
    private Integer appId = 0;
    @SerializedName("common_params")
    private JSONObject commonParams;
    @SerializedName("device_id")
    private Long deviceId;
    @SerializedName("device_name")
    private String deviceName;

    public final void setAppId(Integer appId) {
        this.appId = appId;
    }

    public final void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public final void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public final void setCommonParams(JSONObject commonParams) {
        this.commonParams = commonParams;
    }
}
