/*
 * A StateListDrawable that shows one drawable while its view is focused and another otherwise,
 * assembled through chained with* calls that each return the same instance. Next to the states it
 * carries a mode, a corner radius and a stroke radius, each with a flag that turns true only once
 * a with* call sets it, so a reader can tell a chosen value from the default; the drawable itself
 * never draws with these values.
 */
package com.alvabex.tv.cast.biz.minwindow

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.alvabex.tv.cast.biz.utils.ext.DimensionUtils

class FocusStateDrawable : StateListDrawable() {

    private var focused = false

    fun isFocused(): Boolean {
        return focused
    }

    private var pressed = false

    fun isPressed(): Boolean {
        return pressed
    }

    private var modeSet = false

    fun isModeSet(): Boolean {
        return modeSet
    }

    /**
     * MODE_RECT is the only mode constant defined here; isModeSet stays false until withMode is
     * called, even if the value passed equals this default.
     */
    private var mode = MODE_RECT

    fun getMode(): Int {
        return mode
    }

    private fun setMode(value: Int) {
        mode = value
        modeSet = true
    }

    private var cornerRadiusSet = false

    fun isCornerRadiusSet(): Boolean {
        return cornerRadiusSet
    }

    /**
     * Converted from 4dp when the drawable is constructed; the stroke radius gets the same
     * default.
     */
    private var cornerRadius: Float = DimensionUtils.dpToPx(4f)

    fun getCornerRadius(): Float {
        return cornerRadius
    }

    private fun setCornerRadius(value: Float) {
        cornerRadius = value
        cornerRadiusSet = true
    }

    private var strokeRadiusSet = false

    fun isStrokeRadiusSet(): Boolean {
        return strokeRadiusSet
    }

    private var strokeRadius: Float = DimensionUtils.dpToPx(4f)

    fun getStrokeRadius(): Float {
        return strokeRadius
    }

    private fun setStrokeRadius(value: Float) {
        strokeRadius = value
        strokeRadiusSet = true
    }

    private var dimmed = false

    fun isDimmed(): Boolean {
        return dimmed
    }

    private var selected = false

    fun isSelected(): Boolean {
        return selected
    }

    companion object {
        const val MODE_RECT = 2
    }

    fun withStrokeRadius(value: Float): FocusStateDrawable {
        return this.apply { setStrokeRadius(value) }
    }

    fun withCornerRadius(value: Float): FocusStateDrawable {
        return this.apply { setCornerRadius(value) }
    }

    fun withMode(value: Int): FocusStateDrawable {
        return this.apply { setMode(value) }
    }

    fun withFocusDrawable(drawable: Drawable): FocusStateDrawable {
        return this.apply { addState(intArrayOf(android.R.attr.state_focused), drawable) }
    }

    /**
     * An empty state set matches every state, and StateListDrawable uses the first added set that
     * matches, so this must be added after the focused drawable or it hides it.
     */
    fun withNormalDrawable(drawable: Drawable): FocusStateDrawable {
        return this.apply { addState(intArrayOf(), drawable) }
    }

    fun withDrawables(
        focus: Drawable,
        normal: Drawable,
    ): FocusStateDrawable {
        return this.apply { withFocusDrawable(focus).withNormalDrawable(normal) }
    }
}
