package com.alvabex.tv.cast.biz.background.helper

import android.graphics.drawable.Drawable
import android.view.View
import com.alvabex.tv.cast.biz.minwindow.FocusStateDrawable
import com.alvabex.tv.cast.biz.minwindow.MwBackgroundView

/**
 * The focus background of the list buttons: see biz.utils.createBackground.
 */
fun createBackground(): FocusStateDrawable = com.alvabex.tv.cast.biz.utils.createBackground()

/**
 * Sets the background of a button in the target-app ("mw") layouts. A view that paints its own
 * label background (MwBackgroundView) also takes the drawable's mode as its label style and the
 * drawable's corner radius, where they were set explicitly.
 */
fun View.setMwBackground(background: Drawable) {
    if (this is MwBackgroundView && background is FocusStateDrawable) {
        if (background.isModeSet()) {
            setMwBgStyle(background.getMode())
        }
        if (background.isCornerRadiusSet()) {
            setMwBgRadius(background.getCornerRadius())
        }
    }
    this.background = background
}

@JvmName("setMwBackgroundOf")
fun setMwBackground(view: View, background: Drawable) = view.setMwBackground(background)

/**
 * Sets the background of a plain (not target-app) button.
 */
fun setXsgBackground(view: View, background: Drawable) {
    view.background = background
}
