/*
 * Gives a TextView live-button focus styling: each focus change swaps the background drawable and
 * toggles fake bold. Focused text gets a fixed dark colour; unfocused text gets a white whose
 * opacity depends on the activated state.
 */
package com.alvabex.tv.cast.biz.view

import android.os.Build
import android.support.v4.view.ViewCompat
import android.widget.TextView
import com.alvabex.tv.cast.R

/**
 * Installing this replaces any focus listener already set on the view.
 */
fun TextView.applyLiveButtonStyle() {
    setOnFocusChangeListener { v, hasFocus ->
        paint.isFakeBoldText = hasFocus
        if (hasFocus) {
            ViewCompat.setBackground(v, v.context.resources.getDrawable(R.drawable.cast_live_button_focus_bg))
            setTextColor(0xff111111.toInt())
        } else {
            ViewCompat.setBackground(v, v.context.resources.getDrawable(R.drawable.cast_live_button_unfocus_bg))
            if (isActivated) {
                setTextColor(0xe6ffffff.toInt())
            } else {
                setTextColor(0xb3ffffff.toInt())
            }
        }
        // Below API 18 the view is invalidated explicitly after the paint and colour changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            invalidate()
        }
    }
}
