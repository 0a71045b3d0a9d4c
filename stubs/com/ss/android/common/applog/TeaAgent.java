// Stand-in for the AppLog SDK's TeaAgent: the registered device and install ids (from DeviceRegisterManager).
package com.ss.android.common.applog;

import com.ss.android.deviceregister.DeviceRegisterManager;

public class TeaAgent {
    public static String getServerDeviceId() { return DeviceRegisterManager.getDeviceId(); }

    public static String getInstallId() { return DeviceRegisterManager.getInstallId(); }
}
