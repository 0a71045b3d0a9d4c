// Stand-in for the player framework's full-screen key routing (com.ss.android.videoshop.context
// .FullScreenWindowCallbackWrapper): keys go first to the video context's current media view (see
// VideoContext.dispatchKeyEvent); keys it does not take go on to the wrapped window callback.
package com.ss.android.videoshop.context;

import android.view.KeyEvent;
import android.view.Window;

import com.ss.android.videoshop.widget.WindowCallbackWrapper;

public class FullScreenWindowCallbackWrapper extends WindowCallbackWrapper {
    private final VideoContext videoContext;

    public FullScreenWindowCallbackWrapper(Window.Callback wrapped, VideoContext videoContext) {
        super(wrapped);
        this.videoContext = videoContext;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (videoContext != null && videoContext.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
