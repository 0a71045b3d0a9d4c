/*
 * Names of the casting SDKs, each with the lowercase string that getValue returns;
 * CastSessionCallback.onError reports one of them.
 */
package com.bytedance.ott.common.bean;

public enum CastSDKName {
    BYTECAST("bytecast"),
    CLOUD("cloud"),
    TCAST("tcast"),
    ;

    private final String value;

    private CastSDKName(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
