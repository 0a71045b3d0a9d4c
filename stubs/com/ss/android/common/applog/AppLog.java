// Stand-in for the AppLog SDK: the registered device id (from DeviceRegisterManager) and the logged-in user id
// the example host sets.
package com.ss.android.common.applog;

import com.ss.android.deviceregister.DeviceRegisterManager;

public class AppLog {
    private static long userId;

    public static String getServerDeviceId() { return DeviceRegisterManager.getDeviceId(); }

    public static long getUserId() { return userId; }

    public static void setUserId(long value) { userId = value; }
}
