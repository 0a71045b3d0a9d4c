// Stand-in for the device-registration SDK: the device and install ids the example host sets (setDeviceIds), and
// the listeners told when they change.
package com.ss.android.deviceregister;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceRegisterManager {
    public interface OnDeviceConfigUpdateListener {
        void onRemoteConfigUpdate(boolean changed, boolean loaded);

        void onDidLoadLocally(boolean loaded);

        void onDeviceRegistrationInfoChanged(String deviceId, String installId);
    }

    private static final List<OnDeviceConfigUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private static volatile String deviceId = "";
    private static volatile String installId = "";

    public static String getDeviceId() { return deviceId; }

    public static String getInstallId() { return installId; }

    public static void addOnDeviceConfigUpdateListener(OnDeviceConfigUpdateListener listener) {
        listeners.add(listener);
    }

    public static void setDeviceIds(String newDeviceId, String newInstallId) {
        deviceId = newDeviceId;
        installId = newInstallId;
        for (OnDeviceConfigUpdateListener l : listeners) l.onDeviceRegistrationInfoChanged(newDeviceId, newInstallId);
    }
}
