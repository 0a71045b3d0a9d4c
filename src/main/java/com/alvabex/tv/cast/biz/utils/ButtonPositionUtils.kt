package com.alvabex.tv.cast.biz.utils

import android.view.View
import android.view.ViewGroup

/**
 * Focus neighbours of the buttons in the menu rows. A button at an edge of its row (or of the
 * menu) names itself as the next focus in that direction, so the D-pad cannot leave the row there.
 */
object ButtonPositionUtils {

    /**
     * [up], [down], [left] and [right] tell which edges keep the focus on [view]. Left and Right,
     * along the row, are set either way (a reused view may have moved in the row); Up and Down are
     * only set when kept, so a neighbour given elsewhere (e.g. Down to the feedback button) stays.
     */
    fun setFocusEdges(view: View?, up: Boolean, down: Boolean, left: Boolean, right: Boolean) {
        if (view == null) return
        val self = selfId(view)
        if (up) view.nextFocusUpId = self
        if (down) view.nextFocusDownId = self
        view.nextFocusLeftId = if (left) self else View.NO_ID
        view.nextFocusRightId = if (right) self else View.NO_ID
    }

    /**
     * A button of a row: [first] and [last] are its place in the row. A [top] row keeps Up; a row
     * that is neither [center] (between other rows) nor top is the bottom row and keeps Down.
     */
    fun setPosition(view: View?, center: Boolean, top: Boolean, first: Boolean, last: Boolean) {
        setFocusEdges(view, top, !center && !top, first, last)
    }

    /**
     * A button alone in its row, below a list. [aloneState]: nothing else is shown, so Up stays too;
     * otherwise Up is left free to reach the list. [setNextUpId]/[setNextDownId] say whether Up and
     * Down are set at all; without [setUseMargin] the button drops its layout margins.
     */
    fun setButtonState(
        view: View?,
        aloneState: Boolean,
        setNextUpId: Boolean,
        setNextDownId: Boolean,
        setUseMargin: Boolean
    ) {
        if (view == null) return
        val self = selfId(view)
        view.nextFocusLeftId = self
        view.nextFocusRightId = self
        if (setNextUpId) {
            view.nextFocusUpId = if (aloneState) self else View.NO_ID
        }
        if (setNextDownId) {
            view.nextFocusDownId = self
        }
        if (!setUseMargin) {
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                it.setMargins(0, 0, 0, 0)
                view.layoutParams = it
            }
        }
    }

    // A view can name itself as neighbour only through an id.
    private fun selfId(view: View): Int {
        if (view.id == View.NO_ID) {
            view.id = View.generateViewId()
        }
        return view.id
    }
}
