// Stand-in for the old host's device-name setting, set by the example host.
package com.alvabex.tv.plugin.projectcast;

public class DeviceNameConfig {
    private static DeviceName deviceName = new DeviceName("");

    public static DeviceName getDeviceName() { return deviceName; }

    public static void setDeviceName(DeviceName value) { deviceName = value; }
}
