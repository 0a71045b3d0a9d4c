/*
 * Reads the same attributes as ScaleFocusLayout for a FrameLayout, but only handles timing and the
 * focus light. Gaining focus sets the shared animator's duration to 300 ms and starts nothing.
 * Losing focus sets 200 ms and, when the light is on, cancels message 10001 and hides and stops
 * the ShimmerView. handleMsg shows and restarts that view when message 10001 arrives on the
 * main-looper WeakHandler.
 */
package com.alvabex.tv.cast.biz.view

import android.content.Context
import android.graphics.Rect
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.bytedance.ott.common.utils.WeakHandler
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils

/**
 * onFocusChanged渐变动画
 */
open class ShowFocusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : FrameLayout(context, attrs, defStyleAttr), WeakHandler.IHandler {

    private var showFocusLight = false
    private var ignoreLongPressAni = false
    private var focusLightView: ShimmerView? = null
    private val handler: WeakHandler
    private val gainOrLoseFocusAni: ViewPropertyAnimator

    init {
        isClickable = true
        isFocusableInTouchMode = true
        // Only indices 5 and 0 are read from the shared styleable.
        val array = context.obtainStyledAttributes(attrs, R.styleable.TvAnimatorConstrainLayout)
        showFocusLight =
            array.getBoolean(5, false)
        ignoreLongPressAni = array.getBoolean(
            0,
            true
        )
        array.recycle()
        handler = WeakHandler(Looper.getMainLooper(), this)
        gainOrLoseFocusAni = animate()
        gainOrLoseFocusAni.interpolator = DecelerateInterpolator(1.5f)
    }

    /**
     * Directions map to arrow key codes through CastHostUtils rather than KeyEventUtils. Both
     * start methods receive the long-press result but do not branch on it.
     */
    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) {
            startGainFocusAnim(
                isArrowLongPress(
                    CastHostUtils.instance.direction2ArrowKeyCode(
                        direction
                    )
                )
            )
        } else {
            startLoseFocusAnim(
                isArrowLongPress(
                    CastHostUtils.instance.direction2ArrowKeyCode(
                        direction
                    )
                )
            )
        }
    }

    /**
     * Public with a default argument, so callers can set the gain duration without a focus change.
     */
    fun startGainFocusAnim(isLongPress: Boolean = false) {
        gainOrLoseFocusAni.duration = 300
    }

    private fun startLoseFocusAnim(isLongPress: Boolean) {
        gainOrLoseFocusAni.duration = 200
        if (showFocusLight) {
            handler.removeMessages(10001)
            focusLightView?.visibility = View.INVISIBLE
            focusLightView?.stopAnimation()
        }
    }

    /**
     * Same rule as in ScaleFocusLayout: false unless long-press handling is on and the key is a
     * D-pad arrow, then CastHostUtils decides.
     */
    private fun isArrowLongPress(keyCode: Int): Boolean {
        if (ignoreLongPressAni && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        ) {
            return CastHostUtils.isLongPress(keyCode)
        }
        return false
    }

    override fun handleMsg(msg: Message) {
        when (msg?.what) {
            10001 -> {
                focusLightView?.visibility = View.VISIBLE
                focusLightView?.restartAnimation()
            }
        }
    }

    protected fun setShowFocusLight(showFocusLight: Boolean) {
        this.showFocusLight = showFocusLight
    }
}
