// Stand-in for the host's device-name value.
package com.alvabex.tv.plugin.projectcast;

public class DeviceName {
    private final String value;

    public DeviceName(String value) { this.value = value; }

    public String getValue() { return value; }
}
