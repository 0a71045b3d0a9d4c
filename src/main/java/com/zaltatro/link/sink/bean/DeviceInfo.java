/*
 * Device description reply; platform defaults to "android" and ping to 1.
 */
package com.zaltatro.link.sink.bean;

public class DeviceInfo {
    public String name;
    public String version;
    public String platform = "android";
    public int ping = 1;
    public String data;
    public String privateChannel;
}
