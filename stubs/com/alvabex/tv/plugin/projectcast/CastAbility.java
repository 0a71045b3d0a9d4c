// Stand-in for the host's CastAbility interface: what the host calls on the cast plug-in (looked up in
// ServiceManager).
package com.alvabex.tv.plugin.projectcast;

import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.scene.Scene;

public interface CastAbility {
    Scene getCloudBindScene();

    boolean parseCastCommand(Uri uri);

    void sendWebEvent(String data, WebView view);

    void sendCastHeartBeatEvent(int value);

    void sendAsyncCastEnvEvent();

    void changeDeviceName(DeviceName name);
}
