package com.alvabex.tv.cast.bizpluginproxy;

import android.net.Uri;
import android.webkit.WebView;

import com.bytedance.scene.Scene;

/**
 * DEFAULT is an EmptyHost marker instance, not an implementation of this interface.
 */
public interface PluginHost {
    EmptyHost DEFAULT = EmptyHost.INSTANCE;

    Scene getScene();

    void sendCastHeartBeatEvent(int type);

    void changeDeviceName(String deviceName);

    void sendWebEvent(String data, WebView webView);

    boolean parseCastCommand(Uri uri);

    void sendAsyncCastEnvEvent();

    final class EmptyHost {
        static final EmptyHost INSTANCE = new EmptyHost();

        /**
         * The private constructor keeps INSTANCE the only EmptyHost.
         */
        private EmptyHost() {
        }
    }
}
