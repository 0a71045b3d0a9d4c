/*
 * Remembers which descendant last took focus and hands focus back to it when focus re-enters this
 * layout.
 */
package com.alvabex.tv.cast.biz.layers.progress

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class PauseRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var lastFocusedView: View? = null
    override fun requestChildFocus(child: View?, focused: View?) {
        lastFocusedView = focused
        super.requestChildFocus(child, focused)
    }

    override fun onRequestFocusInDescendants(
        direction: Int,
        previouslyFocusedRect: Rect?
    ): Boolean {
        // A remembered view that refuses focus yields false with no fallback; the default
        // directional search runs only while no view is remembered.
        return lastFocusedView?.requestFocus() ?: super.onRequestFocusInDescendants(
            direction,
            previouslyFocusedRect
        )
    }
}
