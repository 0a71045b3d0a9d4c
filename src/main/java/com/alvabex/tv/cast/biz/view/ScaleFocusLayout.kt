/*
 * Scales the layout up on gaining focus or being selected and back to 1 on losing either. It uses
 * one reused ViewPropertyAnimator that each start cancels first. Focus changes made by a held
 * arrow key set the scale directly instead of animating. When the focus light is on, gaining focus
 * posts message 10001 to a main-looper WeakHandler, which after 100 ms shows and restarts the
 * ShimmerView child; losing focus cancels that message and hides the view. Subclasses can suppress
 * either focus-driven animation with the protected block flags.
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
import android.widget.RelativeLayout
import com.bytedance.ott.common.utils.WeakHandler
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.KeyEventUtils
import com.alvabex.tv.cast.biz.utils.TargetAppChecker

/**
 * onFocusChanged渐变动画
 */
open class ScaleFocusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : RelativeLayout(context, attrs, defStyleAttr), WeakHandler.IHandler {

    /**
     * Read only in init as the fallback for both per-axis sizes; the animations use mScaleXSize
     * and mScaleYSize.
     */
    private var mScaleSize: Float = 0f
    private var mScaleXSize: Float = 0f
    private var mScaleYSize: Float = 0f
    /**
     * True unless attribute index 1 is set to true.
     */
    private var mShowScaleAni = false

    private var mShowFocusLightAni = false
    /**
     * When true, arrow-key long presses are detected and make focus scale changes instant.
     */
    private var mIgnoreLongPressAni = false

    private var mFeedFlashMaskView: ShimmerView? = null
    private val mHandler: WeakHandler
    private val mGainOrLoseFocusAni: ViewPropertyAnimator

    /**
     * Checked only in onFocusChanged; setSelected still animates when these are set.
     */
    protected var blockGainFocusAnim = false
    protected var blockLoseFocusAnim = false

    init {
        isClickable = true
        isFocusableInTouchMode = true
        val array = context.obtainStyledAttributes(attrs, R.styleable.TvAnimatorConstrainLayout)
        // Outside the target app the default 1.05 enlarges the focused view by 5%. In the target
        // app the default 1.0 gives no visible scaling unless the attribute is set.
        mScaleSize = array.getFloat(
            4,
            if (TargetAppChecker.isTargetApp()) 1.0f else 1.05f
        )
        mScaleXSize = array.getFloat(2, mScaleSize)
        mScaleYSize = array.getFloat(3, mScaleSize)
        mShowFocusLightAni =
            array.getBoolean(5, false)
        mShowScaleAni =
            !array.getBoolean(1, false)
        mIgnoreLongPressAni = array.getBoolean(
            0,
            true
        )
        array.recycle()
        mHandler = WeakHandler(Looper.getMainLooper(), this)
        // This is the view's own animator. Its duration is reset before every start because
        // gaining and losing focus use 300 and 200 ms.
        mGainOrLoseFocusAni = animate()
        mGainOrLoseFocusAni.interpolator = DecelerateInterpolator(1.5f)
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        if (gainFocus) {
            if (!blockGainFocusAnim) {
                startGainFocusAnim(
                    isArrowLongPress(
                        KeyEventUtils.direction2ArrowKeyCode(
                            direction
                        )
                    )
                )
            }
        } else {
            if (!blockLoseFocusAnim) {
                startLoseFocusAnim(
                    isArrowLongPress(
                        KeyEventUtils.direction2ArrowKeyCode(
                            direction
                        )
                    )
                )
            }
        }
    }

    /**
     * Selection always animates, never takes the long-press shortcut, and runs before
     * super.setSelected.
     */
    override fun setSelected(selected: Boolean) {
        if (mShowScaleAni) {
            if (selected) startGainFocusAnim(false) else startLoseFocusAnim(false)
        }
        super.setSelected(selected)
    }

    fun setShowScaleAni(showScaleAni: Boolean) {
        mShowScaleAni = showScaleAni
    }

    /**
     * Because mScaleSize is read only in init, this does not change the scale the animations
     * target.
     */
    fun setScaleSize(scaleSize: Float) {
        mScaleSize = scaleSize
    }

    private fun startGainFocusAnim(isLongPress: Boolean) {
        mGainOrLoseFocusAni.duration = 300
        if (mShowScaleAni) {
            // Cancelling leaves the scale where the previous animation stopped, and the new one
            // continues from there.
            mGainOrLoseFocusAni.cancel()
            // The early return also skips the focus light, so a held arrow key never shows it
            // while scaling is on.
            if (isLongPress) {
                scaleX = mScaleXSize
                scaleY = mScaleYSize
                return
            } else {
                // With scale 1.0 and target 1.05 the view grows over 300 ms; if it is already at
                // 1.05, nothing starts.
                if (scaleX < mScaleXSize || scaleY < mScaleYSize) {
                    mGainOrLoseFocusAni.scaleX(mScaleXSize)
                    mGainOrLoseFocusAni.scaleY(mScaleYSize)
                    mGainOrLoseFocusAni.start()
                }
            }
        }
        if (mShowFocusLightAni) {
            // Looked up once by id and cached; if the child is absent it stays null and the calls
            // below do nothing.
            if (mFeedFlashMaskView == null) mFeedFlashMaskView =
                findViewById(R.id.focus_light_view)
            val msg = Message.obtain()
            msg.what = 10001
            mHandler.sendMessageDelayed(msg, 100)
        }
    }

    private fun startLoseFocusAnim(isLongPress: Boolean) {
        mGainOrLoseFocusAni.duration = 200
        if (mShowScaleAni) {
            mGainOrLoseFocusAni.cancel()
            if (isLongPress) {
                scaleX = 1f
                scaleY = 1f
                // Unlike the gain path, the long-press return still clears the pending light and
                // hides it.
                if (mShowFocusLightAni) {
                    mHandler.removeMessages(10001)
                    mFeedFlashMaskView?.visibility = View.INVISIBLE
                    mFeedFlashMaskView?.stopAnimation()
                }
                return
            } else {
                if (scaleX > 1 || scaleY > 1) {
                    mGainOrLoseFocusAni.scaleX(1f)
                    mGainOrLoseFocusAni.scaleY(1f)
                    mGainOrLoseFocusAni.start()
                }
            }
        }
        if (mShowFocusLightAni) {
            // Removing the message stops a light scheduled less than 100 ms ago from appearing
            // after focus has left.
            mHandler.removeMessages(10001)
            mFeedFlashMaskView?.visibility = View.INVISIBLE
            mFeedFlashMaskView?.stopAnimation()
        }
    }

    /**
     * Returns false unless mIgnoreLongPressAni is true and the key is one of the four D-pad
     * arrows; then KeyEventUtils decides.
     */
    private fun isArrowLongPress(keyCode: Int): Boolean {
        if (mIgnoreLongPressAni && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP
                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
        ) {
            return KeyEventUtils.isLongPress(keyCode)
        }
        return false
    }

    override fun handleMsg(msg: Message) {
        when (msg?.what) {
            10001 -> {
                mFeedFlashMaskView?.visibility = View.VISIBLE
                mFeedFlashMaskView?.restartAnimation()
            }
        }
    }

    protected fun setShowFocusLight(showFocusLight: Boolean) {
        mShowFocusLightAni = showFocusLight
    }

    fun setScaleXSize(scaleXSize: Float) {
        mScaleXSize = scaleXSize
    }

    fun setScaleYSize(scaleYSize: Float) {
        mScaleYSize = scaleYSize
    }
}
