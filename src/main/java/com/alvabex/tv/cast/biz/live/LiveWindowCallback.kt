/*
 * Wraps a window's Window.Callback so each key-up event goes to the live view's onKeyEvent before
 * being forwarded unchanged to the wrapped callback; a null event returns false without
 * forwarding.
 */
package com.alvabex.tv.cast.biz.live

import android.view.KeyEvent
import android.view.Window
import com.ss.android.videoshop.widget.WindowCallbackWrapper

class LiveWindowCallback(
    private val liveView: CastLiveView,
    wrapper: Window.Callback
) : WindowCallbackWrapper(wrapper) {

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event == null) return false
        if (event.action == KeyEvent.ACTION_UP) {
            liveView.onKeyEvent(event)
        }
        return super.dispatchKeyEvent(event)
    }
}
