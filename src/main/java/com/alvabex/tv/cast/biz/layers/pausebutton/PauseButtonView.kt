/*
 * A RelativeLayout that inflates cast_layout_pause_button into itself when constructed, so its
 * whole look comes from that layout.
 */
package com.alvabex.tv.cast.biz.layers.pausebutton

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.alvabex.tv.cast.R

class PauseButtonView(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.cast_layout_pause_button, this)
    }
}
