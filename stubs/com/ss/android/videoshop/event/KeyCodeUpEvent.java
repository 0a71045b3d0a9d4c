// Stand-in for the player framework's key event (com.ss.android.videoshop.event.KeyCodeUpEvent), type 603: a key release.
package com.ss.android.videoshop.event;

public class KeyCodeUpEvent extends CommonLayerEvent {
    private final int keyCode;

    public KeyCodeUpEvent(int keyCode) {
        super(603, keyCode);
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
