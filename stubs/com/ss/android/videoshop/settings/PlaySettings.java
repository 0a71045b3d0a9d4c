// Stand-in for the player framework's play settings (com.ss.android.videoshop.settings.PlaySettings).
package com.ss.android.videoshop.settings;

public class PlaySettings {
    private boolean keepPosition;

    public void setKeepPosition(boolean keepPosition) {
        this.keepPosition = keepPosition;
    }
}
