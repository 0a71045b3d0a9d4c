/*
 * Wraps a DeviceInfo result together with a status string.
 */
package com.zaltatro.link.sink.bean;

public class GetDeviceInfo {
    public String status;
    public DeviceInfo result;
}
