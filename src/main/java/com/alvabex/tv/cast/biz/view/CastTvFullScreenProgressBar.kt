/*
 * Draws a horizontal playback bar for a TV cast screen and passes remote-control keys on to a
 * listener. The constructor reads styled attributes into colors and sizes, and onMeasure and
 * onSizeChanged cache the width and height that onDraw uses. onDraw paints, in order, the
 * background, a gradient-filled played section and optional range markers, then either a dot with
 * ring and time text or a rounded-rect thumb. Progress arrives through setProgress or the animated
 * setProgressSmoothly, both of which redraw, while focus changes decide whether the thumb layer is
 * drawn; all drawing shares one Paint that is reset before most steps.
 */
package com.alvabex.tv.cast.biz.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.common.utility.UIUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import kotlin.math.min

class CastTvFullScreenProgressBar : View {
    /**
     * Created lazily by setProgressSmoothly and then reused; setProgress cancels it so a running
     * animation cannot overwrite a value set directly.
     */
    private var animator: ValueAnimator? = null

    /**
     * onConfirmKey fires when the center or Enter key is released while this view has focus;
     * onKeyEvent sees every dispatched event and returns true to consume it.
     */
    interface KeyEventListener {
        fun onConfirmKey()
        fun onKeyEvent(event: KeyEvent?): Boolean
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attributes are read by raw index into the styleable array, so these numbers must match
        // the declared attribute order; each read falls back to a host resource or a fixed dp or
        // sp value.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.CastTvFullScreenProgressBar, defStyleAttr, 0)
        startColor = ta.getColor(7, ContextCompat.getColor(CastHostUtils.instance.getHostApplication() as Context, R.color.progress_line_start))
        endColor = ta.getColor(6, ContextCompat.getColor(CastHostUtils.instance.getHostApplication() as Context, R.color.progress_line_end))
        textSize = ta.getDimensionPixelSize(11, UIUtils.sp2px(context, 18f).toInt())
        textColor = ta.getColor(10, Color.WHITE)
        indicatorHeight = ta.getDimensionPixelSize(8, UIUtils.dip2Px(context, 4f).toInt())
        thumbRadius = ta.getDimensionPixelSize(1, UIUtils.dip2Px(context, 7.5f).toInt())
        // When the feature flag is forced or the device is one specific model, both radii become
        // 1dp; the base copies are taken after this, so they hold the overridden size.
        if (CastFeatureFlags.isForceProgressOneDip() || Build.MODEL.equals("Android TV on Tcl 901")) {
            thumbRadius = CastHostUtils.dpToPx(1f)
        }
        baseThumbRadius = thumbRadius
        secondaryRadius = ta.getDimensionPixelSize(4, UIUtils.dip2Px(context, 0f).toInt())
        if (CastFeatureFlags.isForceProgressOneDip() || Build.MODEL.equals("Android TV on Tcl 901")) {
            secondaryRadius = CastHostUtils.dpToPx(1f)
        }
        baseSecondaryRadius = secondaryRadius
        thumbWidth = ta.getDimensionPixelSize(3, UIUtils.dip2Px(context, 3f).toInt())
        progressColor = ta.getColor(2, Color.WHITE)
        secondaryColor = ta.getColor(5, Color.GRAY)
        backgroundColor = ta.getColor(0, Color.WHITE)
        markerColor = ta.getColor(13, ContextCompat.getColor(CastHostUtils.instance.getHostApplication() as Context, R.color.white_90))
        markerWidth = ta.getDimensionPixelSize(14, UIUtils.dip2Px(context, 2f).toInt())
        showProgressText = ta.getBoolean(12, true)
        // Corners are square (0) when TargetAppChecker reports the target app, otherwise 0.5px.
        cornerRadius = ta.getFloat(9, if (TargetAppChecker.isTargetApp()) 0f else 0.5f)
        ta.recycle()
        paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        setupFocusListener()
    }

    /**
     * Percentage on a 0 to 100 scale: onDraw maps it to x as width / 100 * progress, so a width of
     * 1000 and progress 37.5 put the thumb at 375.
     */
    private var progress = 0F
    private var startSeek: Boolean = false
    private var gradientShader: Shader? = null
    private var measuredHeight = 0F
    private var measuredWidth = 0F
    private var progressText: String = "00:00"
    /**
     * A 2dp spacing unit used to offset the thumb and to lift the time text.
     */
    private val unitSize = UIUtils.dip2Px(context, 2f)
    /**
     * This initializer runs before the constructor body, which always replaces it, as it also does
     * for showProgressText and cornerRadius.
     */
    private var thumbRadius = CastHostUtils.dpToPx(7.5f)
    private var showProgressText = true
    private var cornerRadius = if (TargetAppChecker.isTargetApp()) 0f else 0.5f
    /**
     * Given in dp; drawRingDot converts it to pixels for the ring's stroke.
     */
    private var secondaryStrokeWidth = 5f
    private val rect = RectF()
    private val textBounds = Rect()
    private var keyEventListener: KeyEventListener? = null
    private var isFirstTimeShowFocus: Boolean = true
    /**
     * Follows focus through the focus listener; when false, onDraw stops after the bar and
     * markers.
     */
    private var drawEnabled = true
    private var maxProgress = 100f
    private var startColor: Int
    private var endColor: Int
    private var textSize: Int
    private var textColor: Int
    private var indicatorHeight: Int
    private var thumbWidth: Int
    private val baseThumbRadius: Int
    private var secondaryRadius: Int
    private val baseSecondaryRadius: Int
    private var progressColor: Int
    private var secondaryColor: Int
    private var backgroundColor: Int
    private var markerColor: Int
    private var markerWidth: Int
    /**
     * Marker positions as fractions of the width; the default -1 gives a negative x, which
     * drawMarkers skips.
     */
    private var markerStartRatio = -1F
    private var markerEndRatio = -1F
    private val paint: Paint

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Uses the suggested minimum size unless the spec is exact or at-most, and caches the
        // result for drawing.
        val parentWidth = View.resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        var parentHeight = View.resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(parentWidth, parentHeight)
        measuredWidth = getMeasuredWidth().toFloat()
        measuredHeight = getMeasuredHeight().toFloat()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        measuredWidth = w.toFloat()
        measuredHeight = h.toFloat()
        // Dropping the shader makes drawProgress rebuild the gradient across the new width.
        gradientShader = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Progress beyond maxProgress is clamped only while a seek is under way; otherwise the raw
        // value is drawn.
        val progress =
            if (this.progress > this.maxProgress && startSeek) {
                this.maxProgress
            } else {
                this.progress
            }
        val progressX = measuredWidth / 100 * progress
        drawBackground(canvas)
        drawProgress(canvas, progressX)
        drawMarkers(canvas, measuredWidth * markerStartRatio, measuredWidth * markerEndRatio)
        if (!this.drawEnabled) {
            return
        }
        // With a positive thumb radius the dot style is drawn and the method returns; only a zero
        // or negative radius falls through to the rectangular thumb.
        if (this.thumbRadius > 0) {
            // 绘制圆环
            if (secondaryRadius > 0 && (isFocused || isActivated)) {
                // The ring runs first because it sets stroke style without resetting it afterward;
                // the dot's resetPaint restores fill before the core is painted over the ring.
                drawRingDot(canvas, progressX, secondaryColor, secondaryRadius.toFloat(), secondaryStrokeWidth)
            }
            // 核心圆点
            drawIndicatorDot(canvas, progressX, progressColor, thumbRadius)
            drawProgressText(canvas, progressX)
            return
        }
        drawThumb(canvas, progressX)
    }

    private fun setupFocusListener() {
        onFocusChangeListener = object : OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Losing focus hides the thumb layer; a redraw is requested only for the dot
                // style.
                this@CastTvFullScreenProgressBar.drawEnabled = hasFocus
                if (this@CastTvFullScreenProgressBar.thumbRadius > 0) {
                    invalidate()
                }
            }
        }
    }

    fun setIsFirstTimeShowFocus(isFirstTimeShowFocus: Boolean) {
        this.isFirstTimeShowFocus = isFirstTimeShowFocus
    }

    private fun drawBackground(canvas: Canvas) {
        paint.color = backgroundColor
        rect.set(0F, 0F, measuredWidth, measuredHeight)
        // Fills the whole view with backgroundColor; the played section is painted over it next.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }


    // 已播放的进度
    private fun drawProgress(canvas: Canvas, progressPos: Float) {
        resetPaint()
        // The gradient is built once per size and spans the full width, so the played bar reveals a fixed
        // color ramp as it grows.
        if (gradientShader == null) {
            gradientShader = LinearGradient(
                0f,
                0f,
                measuredWidth,
                0f,
                startColor,
                endColor,
                Shader.TileMode.CLAMP
            )
        }
        paint.shader = gradientShader
        // The played rect ends at progressPos, so zero progress gives an empty rect.
        rect.set(0F, 0F, progressPos, measuredHeight)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    // 滑块(圆角矩形样式)
    private fun drawThumb(canvas: Canvas, progressX: Float) {
        resetPaint()
        paint.color = progressColor
        // The thumb's left edge sits one 1dp step left of progressX and is thumbWidth wide; its
        // top is three units below the measured text height, and it reaches the bottom of the
        // view.
        val left = progressX - unitSize / 2
        rect.set(
            left,
            textBounds.height() + unitSize * 3,
            left + thumbWidth,
            measuredHeight
        )
        canvas.drawRoundRect(rect, unitSize, unitSize, paint)
    }

    private fun drawMarkers(canvas: Canvas, startPos: Float, endPos: Float) {
        resetPaint()
        paint.color = markerColor
        if (startPos > 0F && startPos < measuredWidth) {
            // Both markers are centered on their position using an integer half-width: with
            // markerWidth 5, the start marker spans pos-2 to pos+3 and the end marker pos-3 to
            // pos+2. Positions at or past either edge are not drawn.
            var x = startPos - markerWidth / 2
            rect.set(x, 0F, x + markerWidth, measuredHeight)
            canvas.drawRect(rect, paint)
        }
        if (endPos > 0F && endPos < measuredWidth) {
            var x = endPos + markerWidth / 2
            rect.set(x - markerWidth, 0F, x, measuredHeight)
            canvas.drawRect(rect, paint)
        }
    }

    // 绘制核心的点
    private fun drawIndicatorDot(canvas: Canvas, cx: Float, color: Int, radius: Int) {
        resetPaint()
        val radiusFloat = radius.toFloat()
        // When color equals this fixed value, a four-stop horizontal gradient spanning the dot's
        // diameter replaces the flat color.
        if (color == -7829368) {
            val s = intArrayOf(Color.parseColor("#66E1AFD6"), Color.parseColor("#66CCD6EF"), Color.parseColor("#66EFC6D7"), Color.parseColor("#66F3CFA4"))
            val k = floatArrayOf(0.0f, 0.33f, 0.66f, 1.0f)
            paint.shader = LinearGradient(cx - radiusFloat, 0f, cx + radiusFloat, 0f, s, k, Shader.TileMode.CLAMP)
        } else {
            paint.color = color
        }
        // The dot is centered half the indicator height above the bottom, using integer halving: a
        // height of 20 and an indicatorHeight of 4 give cy 18.
        canvas.drawCircle(cx, measuredHeight - indicatorHeight / 2, radiusFloat, paint)
    }

    // 绘制圆环
    private fun drawRingDot(canvas: Canvas, cx: Float, color: Int, radius: Float, strokeWidth: Float) {
        var cx = cx
        // A NaN x is drawn at 0 instead.
        if (cx.isNaN()) {
            cx = 0.0f
        }
        // Same fixed value as for the core dot, here with its own set of gradient stops.
        if (color == -7829368) {
            paint.shader = LinearGradient(cx - radius, 0f, cx + radius, 0f, intArrayOf(Color.parseColor("#4DE1AFD6"), Color.parseColor("#4DCCD6EF"), Color.parseColor("#4DEFC6D7"), Color.parseColor("#4DF3CFA4")), floatArrayOf(0.0f, 0.33f, 0.66f, 1.0f), Shader.TileMode.CLAMP)
        } else {
            paint.color = color
        }
        paint.style = Paint.Style.STROKE
        // Unlike the other helpers this one does not call resetPaint, and the stroke style it sets
        // stays on the shared paint until the next reset.
        paint.strokeWidth = CastHostUtils.dpToPx(strokeWidth) * 1.0f
        try {
            canvas.drawCircle(cx, measuredHeight - indicatorHeight / 2, radius, paint)
        } catch (e: Exception) {
            val extraInfo: MutableMap<String, String> = HashMap()
            extraInfo["radius"] = radius.toString()
            extraInfo["cx"] = cx.toString()
            extraInfo["cy"] = (measuredHeight - indicatorHeight / 2).toString()
            ExceptionMonitor.ensureNotReachHere(e, "drawSecondaryIndicatorDot异常", extraInfo)
        }
    }

    private fun drawProgressText(canvas: Canvas, progressX: Float) {
        if (!showProgressText) {
            return
        }
        resetPaint()
        paint.textSize = textSize.toFloat()
        paint.color = textColor

        // 获取文本的边界
        paint.getTextBounds(progressText, 0, progressText.length, textBounds)

        // Text bounds are measured on each draw so the text can be centered on progressX. The
        // baseline is placed at -padding, above the view's top edge: 7 units (14dp) normally, 11
        // units (22dp) when focused or activated.
        val basePadding = unitSize * 7
        val padding = if (isFocused || isActivated) unitSize * 11 else basePadding
        // 绘制文本，向上偏移
        canvas.drawText(progressText, progressX - textBounds.width() / 2, -padding, paint)
    }

    private fun resetPaint() {
        // reset clears any shader and style left by earlier steps; dither, anti-alias, zero stroke
        // and fill are then restored.
        paint.reset()
        paint.isDither = true
        paint.isAntiAlias = true
        paint.strokeWidth = 0F
        paint.style = Paint.Style.FILL
    }

    fun setProgress(progress: Float) {
        // Any running animation is cancelled first, even if the new value is then rejected; equal,
        // infinite or NaN values leave progress unchanged and skip the redraw.
        if (animator != null) {
            animator!!.cancel()
        }
        if (this.progress != progress && !progress.isInfinite() && !progress.isNaN()) {
            this.progress = progress
            invalidate()
        }
    }

    fun setProgressSmoothly(progress: Float) {
        if (this.progress == progress) {
            return
        }
        // The animator and its update listener are created once; each frame writes the animated
        // value straight into progress and redraws.
        if (animator == null) {
            animator = ValueAnimator()
            animator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    if (animation == null) {
                        return
                    }
                    this@CastTvFullScreenProgressBar.progress = animation.animatedValue as Float
                    invalidate()
                }
            })
        }
        if (animator!!.isRunning) {
            animator!!.cancel()
        }
        // The animation starts from the current value, which may be partway through an earlier
        // animation.
        animator?.setFloatValues(this.progress, progress)
        // Duration is 32ms per unit of change, capped at 50ms: a change of 1 takes 32ms, a change
        // of 5 would take 160ms and is cut to 50ms, and a change below 1/32 gets 0ms.
        animator?.duration = min(50, (Math.abs(progress - this.progress) * 32).toInt()).toLong()
        animator?.start()
    }

    fun setProgressText(progressText: String?) {
        // Null, empty or unchanged text is ignored, so the previous label stays.
        if (progressText != null && progressText.isNotEmpty() && progressText != this.progressText) {
            this.progressText = progressText
            invalidate()
        }
    }

    fun setKeyEventListener(keyEventListener: KeyEventListener) {
        this.keyEventListener = keyEventListener
    }

    /**
     * 投屏进度条按键事件处理
     *
     * 1、遥控器确认键抬起时回调 onConfirmKey
     * 2、按键事件交给 onKeyEvent，返回 true 时消费该事件
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // The confirm callback fires only while this view has focus and only on key release; the
        // same event still goes on to onKeyEvent.
        if (hasFocus()) {
            if (event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event?.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event?.action == KeyEvent.ACTION_UP && null != this.keyEventListener) {
                    keyEventListener?.onConfirmKey()
                }
            }
        }
        // onKeyEvent is consulted whether or not the view has focus; true consumes the event,
        // while false or no listener falls back to the default dispatch.
        this.keyEventListener?.onKeyEvent(event)?.let {
            if (it) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    fun setMaxProgress(maxProgress: Float) {
        // Used only for clamping in onDraw while seeking; no redraw is requested here.
        this.maxProgress = maxProgress
    }

    fun setStartSeek(startSeek: Boolean) {
        // Turns on the maxProgress clamp in onDraw, which takes effect on the next redraw.
        this.startSeek = startSeek
    }
}
