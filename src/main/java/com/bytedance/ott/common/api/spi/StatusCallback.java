/*
 * Receives a status as a result code and a message; Companion is a memberless singleton.
 */
package com.bytedance.ott.common.api.spi;

public interface StatusCallback {

    final Companion companion = Companion.companion;

    void onStatus(int resultCode, String message);

    final class Companion {
        static final Companion companion = new Companion();

        private Companion() {
        }
    }
}
