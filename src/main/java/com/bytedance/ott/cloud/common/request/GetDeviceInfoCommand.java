/*
 * Command with no fields that only passes the get_device_info action name to SenderInfo.
 */
package com.bytedance.ott.cloud.common.request;

public final class GetDeviceInfoCommand extends SenderInfo {
    public GetDeviceInfoCommand() {
        super("get_device_info");
    }
}
