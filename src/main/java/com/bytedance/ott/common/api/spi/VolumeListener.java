/*
 * Notified with the new volume as an int; Companion is a memberless singleton reachable through
 * the interface.
 */
package com.bytedance.ott.common.api.spi;

public interface VolumeListener {

    final Companion companion = Companion.companion;

    void onVolumeChange(int volume);

    final class Companion {
        static final Companion companion = new Companion();

        private Companion() {
        }
    }

}
