/*
 * Command with no fields that only passes the on_device_info action name to SenderInfo.
 */
package com.bytedance.ott.cloud.common.request;

public final class OnDeviceInfoCommand extends SenderInfo {
    public OnDeviceInfoCommand() {
        super("on_device_info");
    }
}
