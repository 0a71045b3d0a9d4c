// Stand-in for the host TV app's HostApplicationUtils: the host's identity (application, channel, aid, versions,
// user agent), set by the example host through the static setters.
package com.alvabex.hostcommon.proxy.utils;

import android.app.Application;

import com.ss.android.deviceregister.DeviceRegisterManager;

public class HostApplicationUtils {
    private static Application application;
    private static String channel = "";
    private static int aid;
    private static String appName = "";
    private static int updateVersionCode;
    private static String apiUserAgent = "";
    private static float compatDensity;
    private static String pluginInfo = "";

    public static Application getApplication() { return application; }
    public static String getChannel() { return channel; }
    public static int getAid() { return aid; }
    public static String getAppName() { return appName; }
    public static int getUpdateVersionCode() { return updateVersionCode; }
    public static String getApiUserAgent() { return apiUserAgent; }
    public static float getCompatDensity() { return compatDensity; }
    public static String getPluginInfo() { return pluginInfo; }
    /** The device id the host registered (DeviceRegisterManager). */
    public static String getDeviceId() { return DeviceRegisterManager.getDeviceId(); }

    public static void setApplication(Application app) { application = app; }
    public static void setChannel(String value) { channel = value; }
    public static void setAid(int value) { aid = value; }
    public static void setAppName(String value) { appName = value; }
    public static void setUpdateVersionCode(int value) { updateVersionCode = value; }
    public static void setApiUserAgent(String value) { apiUserAgent = value; }
    public static void setCompatDensity(float value) { compatDensity = value; }
    public static void setPluginInfo(String value) { pluginInfo = value; }
}
