// Stand-in for the player framework's key event (com.ss.android.videoshop.event.KeyCodeClickEvent), type 601: a key click (key down).
package com.ss.android.videoshop.event;

public class KeyCodeClickEvent extends CommonLayerEvent {
    private final int keyCode;

    public KeyCodeClickEvent(int keyCode) {
        super(601, keyCode);
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
