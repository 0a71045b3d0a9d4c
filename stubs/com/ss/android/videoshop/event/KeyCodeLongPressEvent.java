// Stand-in for the player framework's key event (com.ss.android.videoshop.event.KeyCodeLongPressEvent), type 602: a key held down (each repeat).
package com.ss.android.videoshop.event;

public class KeyCodeLongPressEvent extends CommonLayerEvent {
    private final int keyCode;

    public KeyCodeLongPressEvent(int keyCode) {
        super(602, keyCode);
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }
}
