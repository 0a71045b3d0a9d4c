/*
 * Gson-mapped server response that lists the phones bound to this device, plus the maximum number
 * of phones allowed. Each MobileBindItem carries an app id, a bind name and a device id, and
 * success is judged by the inherited CloudResponse check.
 */
package com.bytedance.ott.cloud.sink.model;

import com.bytedance.ott.cloud.common.network.CloudResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class MobileBindInfo extends CloudResponse {
    @SerializedName("mobile_list")
    private List<MobileBindItem> mobileList;
    @SerializedName("mobile_max_bind_num")
    private Integer mobileMaxBindNum = 0;

    public final List<MobileBindItem> getMobileList() {
        // The field has no initializer, so this returns null when the response carries no
        // mobile_list; callers must check before iterating.
        return this.mobileList;
    }

    public final Integer getMobileMaxBindNum() {
        return this.mobileMaxBindNum;
    }

    /**
     * The bound phones can be shown when the server answered status_code 0.
     */
    public final boolean isBindable() {
        // Looks only at the response status, so an empty or null mobile list still yields true.
        return isSuccess();
    }

    public static final class MobileBindItem {
        @SerializedName("appid")
        private Integer appId = 0;
        @SerializedName("bind_name")
        private String bindName = "";
        @SerializedName("device_id")
        private Long deviceId;

        public final Long getDeviceId() {
            return this.deviceId;
        }

        public final Integer getAppId() {
            return this.appId;
        }

        public final String getBindName() {
            return this.bindName;
        }
    }
}
