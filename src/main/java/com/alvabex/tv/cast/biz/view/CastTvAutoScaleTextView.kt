/*
 * Focus changes and setActivated both feed scaleTo, which works out the wanted state (focused, or
 * activated while activateAni is on) and animates the view's own scale toward 1.05 or back to 1.
 * The flags are plain fields read when each event arrives, so changing activateAni or ignoreAni
 * affects only later transitions. Only setFocusBold repaints at once.
 */
package com.alvabex.tv.cast.biz.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

/**
 * TV text button that grows while focused (and, with the activate animation on, while activated)
 * and shrinks back when it loses both. With ignoreAni it never scales; with focusBold its text is
 * bold while focused.
 */
open class CastTvAutoScaleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(context, attrs, defStyleAttr) {

    private var activateAni = true
    private var ignoreAni = false
    private var focusBold = false
    /**
     * Example: grows to 105% of the laid-out size.
     */
    private val scaleSize = 1.05f

    init {
        isFocusable = true
        isClickable = true
        isFocusableInTouchMode = true
    }

    fun setActivateAni(activateAni: Boolean) {
        this.activateAni = activateAni
    }

    fun setIgnoreAni(ignoreAni: Boolean) {
        this.ignoreAni = ignoreAni
    }

    fun setFocusBold(focusBold: Boolean) {
        this.focusBold = focusBold
        paint.isFakeBoldText = focusBold && isFocused
        invalidate()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (focusBold) {
            paint.isFakeBoldText = focused
            invalidate()
        }
        // Activation keeps the view large after focus leaves, but only while activateAni is on.
        scaleTo(focused || (activateAni && isActivated))
    }

    override fun setActivated(activated: Boolean) {
        super.setActivated(activated)
        if (activateAni) {
            scaleTo(activated || isFocused)
        }
    }

    /**
     * Example: large gives 1.05 over 300 ms, otherwise 1 over 200 ms.
     */
    private fun scaleTo(large: Boolean) {
        if (ignoreAni) return
        val target = if (large) scaleSize else 1f
        // Stops the running scale animation so only the newest target is animated.
        animate().cancel()
        animate().scaleX(target).scaleY(target)
            .setDuration(if (large) 300 else 200)
            .setInterpolator(DecelerateInterpolator(1.5f))
            .start()
    }
}
