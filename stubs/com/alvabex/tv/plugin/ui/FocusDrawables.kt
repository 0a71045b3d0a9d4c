// Stand-in for the old host's focus drawables: button selectors with a focused and a normal state.
@file:JvmName("FocusDrawables")

package com.alvabex.tv.plugin.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build

/** The host's focus frame image; this stand-in host has none. */
fun getFocusBitmap(): Bitmap? = null

fun needUnion(): Boolean = Build.VERSION.SDK_INT < 18

private fun rounded(radius: Float, color: Int) = GradientDrawable().apply {
    cornerRadius = radius
    setColor(color)
}

private fun selector(focused: Drawable, normal: Drawable) = StateListDrawable().apply {
    addState(intArrayOf(android.R.attr.state_focused), focused)
    addState(intArrayOf(), normal)
}

fun makeColorfulButtonSelector(radius: Float, style: CornerStyle, color: Int, strokeColor: Int, focusBitmap: Bitmap?): StateListDrawable =
    selector(rounded(radius, Color.WHITE).apply { setStroke(2, strokeColor) }, rounded(radius, color))

fun makeGradientButtonSelector(
    radius: Float, style: CornerStyle, color: Int, borderColor: Int, startColor: Int, endColor: Int,
    orientation: GradientDrawable.Orientation
): Drawable = selector(
    GradientDrawable(orientation, intArrayOf(startColor or -0x1000000, endColor or -0x1000000)).apply { cornerRadius = radius },
    rounded(radius, color).apply { setStroke(2, borderColor) }
)

fun makePlayControlLayoutNormalButtonSelector(): StateListDrawable =
    selector(rounded(0f, Color.WHITE), rounded(0f, Color.WHITE and 0x1AFFFFFF))
