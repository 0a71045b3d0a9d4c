/*
 * Supplies setting answers: weaken mode and the official device check and name.
 */
package com.bytedance.ott.common_entity;

public interface SettingContextListener {
    boolean isWeaken();

    boolean isOfficalDevice(String deviceId);

    String getOfficalDeviceName();
}
