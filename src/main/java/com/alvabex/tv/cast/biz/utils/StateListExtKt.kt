/*
 * Chainable extensions that register a focused drawable and a default drawable on a
 * StateListDrawable, plus a plain-function form for Java callers.
 */
package com.alvabex.tv.cast.biz.utils

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

fun StateListDrawable.addFocusedState(drawable: Drawable): StateListDrawable {
    addState(intArrayOf(android.R.attr.state_focused), drawable)
    return this
}
fun StateListDrawable.addNormalState(drawable: Drawable): StateListDrawable {
    addState(intArrayOf(), drawable)
    return this
}
/**
 * Focused must be added first, because StateListDrawable uses the first matching entry and the
 * empty state set matches every state.
 */
fun StateListDrawable.addFocusNormalStates(focus: Drawable, normal: Drawable): StateListDrawable {
    addFocusedState(focus)
    addNormalState(normal)
    return this
}
/**
 * Plain-call form: addFocusNormalStates(drawable, focus, normal).
 */
@JvmName("addFocusNormalStatesTo")
fun addFocusNormalStates(drawable: StateListDrawable, focus: Drawable, normal: Drawable): StateListDrawable =
    drawable.addFocusNormalStates(focus, normal)
