// Stand-in for the player framework's key callback (com.ss.android.videoshop.api.IKeyEventCallback): keys of the play
// entity's lists, routed by FullScreenWindowCallbackWrapper.
package com.ss.android.videoshop.api;

public interface IKeyEventCallback {
    void onKeyCodeClick(int keyCode);

    void onKeyCodeLongPress(int keyCode);

    void dispatchCenterDoubleClick();
}
