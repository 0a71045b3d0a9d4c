/*
 * Receives cast session events: connect, disconnect, errors tagged with the CastSDKName that
 * raised them, and progress. onProgress forwards to Defaults.onProgress, which ignores its values,
 * so implementers need not override it.
 */
package com.bytedance.ott.common.api.spi;

import com.bytedance.ott.common.bean.CastSDKName;

public interface CastSessionCallback {

    /**
     * Companion is a singleton with a private constructor and no members.
     */
    final Companion companion = Companion.companion;

    void onConnected();

    void onDisconnected();

    void onError(CastSDKName castSDKName, int resultCode, String message);

    default void onProgress(int total, int progress) {
        Defaults.onProgress(this, total, progress);
    }

    final class Companion {
        static final Companion companion = new Companion();

        private Companion() {
        }
    }

    final class Defaults {
        // Default implementation of onProgress: does nothing
        public static void onProgress(CastSessionCallback callback, int total, int progress) {
        }
    }

}
