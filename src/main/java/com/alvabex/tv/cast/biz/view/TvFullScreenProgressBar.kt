/*
 * Draws a horizontal progress bar for a TV screen: a rounded track, a filled part up to the
 * current progress, optional divider lines at seek start and end, and a thumb. The thumb is either
 * a dot with a halo and a time label or a vertical marker line. Callers set progress, max, seek
 * mode and text, and each change recomputes the thumb position and bounds through property setters
 * before invalidate triggers onDraw. On the target app a ProgressDotPainter draws the thumb,
 * corners are square and the entrance animation is skipped. Key events go to an optional
 * KeyEventListener, which can confirm or consume them.
 */
package com.alvabex.tv.cast.biz.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.bytedance.common.utility.UIUtils
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.selector.drawing.ProgressDotPainter
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.biz.utils.ext.DimensionUtils
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.utility.GlobalHandler
import kotlin.math.abs
import kotlin.math.min

class TvFullScreenProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Radius unit in pixels, used to size the marker line and to place the text label above the
     * bar.
     */
    private val dotRadius = UIUtils.dip2Px(context, 2f)

    private var indicatorRadius = CastHostUtils.dpToPx(5f)
    private var showText = true
    private var cornerRadius = if (TargetAppChecker.isTargetApp()) 0f else 4f
    /**
     * Start and end positions as fractions of the width, turned into pixels in onDraw; the default
     * of -1 gives a negative x, so drawSeekDots draws no line.
     */
    private var startRatio = -1f
    private var endRatio = -1f
    /**
     * Decoded once when the view is built; the drawing code here does not read it.
     */
    private var secondDotBitmap: Bitmap? =
        BitmapFactory.decodeResource(resources, R.drawable.icon_progress_second_dot)
    /**
     * Animated from 1 to 5 by the entrance animation and passed to the halo paint as a stroke
     * width in dp.
     */
    private var haloScale = 5f
    private val trackRect: RectF = RectF()
    private val textBounds = Rect()
    /**
     * Set by the focus listener, so the thumb and label are drawn only while the view has focus;
     * it starts true, so they show before the first focus change.
     */
    private var drawEnabled = true
    /**
     * Progress read as a percentage of the width; every assignment recomputes indicatorX and
     * thumbRect.
     */
    private var mProgress: Float = 0f
        set(value) {
            field = value
            updateIndicatorGeometry()
        }
    /**
     * Upper limit applied only in seek mode; see updateIndicatorGeometry.
     */
    private var mMaxProgress: Float = 100f
        set(value) {
            field = value
            updateIndicatorGeometry()
        }

    /**
     * Area of the painter-drawn thumb, 22dp wide and 18dp tall, centred on the indicator; only
     * used by the renderer on the target app.
     */
    private val thumbRect: RectF = RectF()

    private val mwIndicator: Bitmap by lazy {
        (context.resources.getDrawable(R.drawable.ic_progress_dot_mw) as BitmapDrawable).bitmap
    }
    private val mwIndicatorWidth by lazy { DimensionUtils.dpToPx(24) }
    private val mwIndicatorHeight by lazy { DimensionUtils.dpToPx(18) }

    /**
     * The setter keeps indicatorX in step with the width. viewHeight has no setter, so a height
     * change reaches thumbRect only on the next recompute.
     */
    private var mWidth = 0f
        set(value) {
            field = value
            updateIndicatorGeometry()
        }
    private var viewHeight = 0f

    private var backgroundColor: Int
    private var secondaryColor: Int
    private var textSize: Int
    private var textColor: Int

    /**
     * Thickness of the progress line; the dots are centred vertically at viewHeight minus half of
     * this value.
     */
    private var mProgressLineHeight: Int = 0
        set(value) {
            field = value
            updateIndicatorGeometry()
        }
    private var markerWidth: Int

    private var indicatorColor: Int
    /**
     * Pixel x of the thumb centre and the right end of the filled part, kept by
     * updateIndicatorGeometry.
     */
    private var indicatorX = 0f

    private var haloRadius: Int
    private var haloColor: Int
    private var trackColor: Int
    private var secondaryDotColor: Int
    private var dividerWidth: Int

    /**
     * Radii read from attributes, kept as the targets that playEntranceAnimation scales from 0.
     */
    private val defaultHaloRadius: Int
    private val defaultIndicatorRadius: Int

    private val paint: Paint
    private var shader: Shader? = null
    /**
     * Progress actually shown, which equals mProgress unless it is clamped during a seek.
     */
    private var displayProgress: Float = 0f
    private var mStartSeek: Boolean = false
        set(value) {
            field = value
            updateIndicatorGeometry()
        }

    private var renderer: ProgressDotPainter? = null
    private var progressText: String = "00:00"
    private var progressAnimator: ValueAnimator? = null
    private var focusChangeListener: OnFocusChangeListener? = null

    private var keyEventListener: KeyEventListener? = null

    /**
     * Resolves the size from the suggested minimum and the specs; assigning mWidth here recomputes
     * the indicator before the first layout pass ends.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        mWidth = measuredWidth.toFloat()
        viewHeight = measuredHeight.toFloat()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mWidth = w.toFloat()
        viewHeight = h.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制背景轨道（带圆角）
        drawTrack(canvas)

        // 绘制进度条（从0f 到 progress）
        drawProgress(canvas, indicatorX)
        // Seek divider ratios are multiplied by the current width, so they stay in place if the
        // view resizes.
        drawSeekDots(canvas, startRatio * mWidth, endRatio * mWidth)
        if (drawEnabled) {
            if (TargetAppChecker.isTargetApp()) {
                renderer?.draw(canvas)
            } else {
                // A radius above zero selects the dot style with halo and text; zero or less
                // selects the vertical marker line.
                if (indicatorRadius > 0) {
                    // 绘制进度指示点
                    if (haloRadius > 0) {
                        // The halo is drawn under the dot, and only while the view is focused or
                        // activated.
                        if (isFocused || isActivated) {
                            drawSecondaryIndicatorDot(
                                canvas,
                                indicatorX,
                                haloColor,
                                haloRadius.toFloat(),
                                haloScale
                            )
                        }
                    }
                    drawIndicatorDot(canvas, indicatorX, indicatorColor, indicatorRadius)
                    // 绘制进度文本
                    drawProgressText(canvas, indicatorX)
                } else {
                    // 绘制进度标记（竖线）
                    drawMarker(canvas, indicatorX)
                }
            }
        }
    }

    /**
     * Reads styled attributes with fallbacks in dp or sp. The mProgressLineHeight assignment
     * already runs updateIndicatorGeometry while renderer is still null, so the renderer is only
     * given bounds on later changes.
     */
    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.TvFullScreenProgressBar, defStyleAttr, 0
        )

        backgroundColor = a.getColor(
            R.styleable.TvFullScreenProgressBar_cst_background_color,
            ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.ui_bg_card_12)
        )
        secondaryColor =
            a.getColor(R.styleable.TvFullScreenProgressBar_cst_secondary_color, Color.WHITE)
        textSize = a.getDimensionPixelSize(
            R.styleable.TvFullScreenProgressBar_cst_text_size, UIUtils.sp2px(
                context, 18f
            ).toInt()
        )
        textColor = a.getColor(R.styleable.TvFullScreenProgressBar_cst_text_color, Color.WHITE)
        mProgressLineHeight = a.getDimensionPixelSize(
            R.styleable.TvFullScreenProgressBar_cst_height, UIUtils.dip2Px(context, 4f).toInt()
        )
        indicatorRadius = a.getDimensionPixelSize(
            R.styleable.TvFullScreenProgressBar_cst_indicator_radius, UIUtils.dip2Px(
                context, 5f
            ).toInt()
        )
        // When the feature flag is on or the device model matches, the dot is shrunk to 1dp, and
        // defaultIndicatorRadius records this value so the entrance animation grows to it.
        if (CastFeatureFlags.isForceProgressOneDip() || Build.MODEL == "Android TV on Tcl 901") {
            indicatorRadius = CastHostUtils.dpToPx(1f)
        }
        defaultIndicatorRadius = indicatorRadius
        haloRadius = a.getDimensionPixelSize(
            R.styleable.TvFullScreenProgressBar_cst_halo_radius, UIUtils.dip2Px(context, 8f).toInt()
        )
        if (CastFeatureFlags.isForceProgressOneDip() || Build.MODEL == "Android TV on Tcl 901") {
            haloRadius = CastHostUtils.dpToPx(1f)
        }
        defaultHaloRadius = haloRadius
        markerWidth = a.getDimensionPixelSize(
            R.styleable.TvFullScreenProgressBar_cst_vertical_line_width,
            UIUtils.dip2Px(context, 3f).toInt()
        )
        indicatorColor = a.getColor(R.styleable.TvFullScreenProgressBar_cst_indicator_color, Color.WHITE)
        haloColor = a.getColor(R.styleable.TvFullScreenProgressBar_cst_halo_color, Color.GRAY)
        trackColor = a.getColor(R.styleable.TvFullScreenProgressBar_cst_track_color, Color.WHITE)

        secondaryDotColor = a.getColor(
            R.styleable.TvFullScreenProgressBar_cst_secondary_dot_color,
            ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.white_90)
        )
        dividerWidth = a.getDimensionPixelSize(
            R.styleable.TvFullScreenProgressBar_cst_divider_width, UIUtils.dip2Px(
                context, 2f
            ).toInt()
        )
        showText = a.getBoolean(R.styleable.TvFullScreenProgressBar_cst_show_text, true)
        // Square corners on the target app, otherwise the attribute value with 4 as default; this
        // replaces the value set where the field is declared.
        cornerRadius = if (!TargetAppChecker.isTargetApp()) {
            a.getFloat(R.styleable.TvFullScreenProgressBar_cst_corner_radius, 4f)
        } else {
            0f
        }
        // The TypedArray must be recycled after the last read; reading from it after this line
        // would fail.
        a.recycle()
        paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
        paint.xfermode = null
        // The listener and the renderer come last, after every field they could touch has a value.
        setupFocusListener()

        initRenderer()
    }

    /**
     * Forwards focus changes to the external listener first, then toggles drawEnabled; the redraw
     * is skipped in marker mode.
     */
    private fun setupFocusListener() {
        setOnFocusChangeListener { view, hasFocus ->
            this.focusChangeListener?.onFocusChange(view, hasFocus)
            drawEnabled = hasFocus
            if (indicatorRadius > 0) {
                invalidate()
            }
        }
    }

    fun setFocusChangeListener(listener: OnFocusChangeListener) {
        focusChangeListener = listener
    }

    /**
     * Clamps only when seeking and past the max, for example max 80, progress 90 and seek on gives
     * 80, so a width of 1000 gives indicatorX = 10 × 80 = 800. Outside seek mode progress is not
     * clamped, so 120 would place x past the width. thumbRect is then centred on that x and handed
     * to the renderer.
     */
    private fun updateIndicatorGeometry() {
        if (mProgress > mMaxProgress && mStartSeek) {
            displayProgress = mMaxProgress
        } else {
            displayProgress = mProgress
        }
        indicatorX = (mWidth / 100) * displayProgress
        thumbRect.set(
            indicatorX - CastHostUtils.dpToPx(11f),
            (viewHeight - mProgressLineHeight / 2) - CastHostUtils.dpToPx(9f),
            indicatorX + CastHostUtils.dpToPx(11f),
            (viewHeight - mProgressLineHeight / 2) + CastHostUtils.dpToPx(9f)
        )
        renderer?.withBounds(thumbRect)
    }

    /**
     * Staggered timeline: the dot grows from 0 to full in 0–300ms, the halo grows to 1.5× in
     * 200–600ms, shrinks back to 1× in 500–1000ms, and haloScale goes from 1 to 5 in 400–900ms.
     * The delayed starts are posted on the main handler, and each frame calls invalidate.
     */
    fun playEntranceAnimation() {
        if (TargetAppChecker.isTargetApp()) {
            return
        }
        val first = ValueAnimator.ofFloat(0f, 1f)
        first.duration = 300L
        first.interpolator = CastHostUtils.getCastTimeInterpolator2(0.32f, 0.94f, 0.6f, 1f)
        first.addUpdateListener {
            val value = it.animatedValue as Float
            indicatorRadius = (defaultIndicatorRadius * value).toInt()
            invalidate()
        }
        val second = ValueAnimator.ofFloat(0f, 1.5f)
        second.interpolator = CastHostUtils.getCastTimeInterpolator2(0.32f, 0.94f, 0.6f, 1f)
        second.duration = 400L
        second.addUpdateListener {
            val value = it.animatedValue as Float
            haloRadius = (defaultHaloRadius * value).toInt()
            invalidate()
        }

        val third = ValueAnimator.ofFloat(1.5f, 1f)
        third.duration = 500L
        third.interpolator = CastHostUtils.getCastTimeInterpolator2(0.66f, 0f, 0.34f, 1f)
        third.addUpdateListener {
            val value = it.animatedValue as Float
            haloRadius = (defaultHaloRadius * value).toInt()
            invalidate()
        }
        val four = ValueAnimator.ofFloat(1f, 5f)
        four.duration = 500L
        four.interpolator = CastHostUtils.getCastTimeInterpolator2(0.66f, 0f, 0.34f, 1f)
        four.addUpdateListener {
            val value = it.animatedValue as Float
            haloScale = value
            invalidate()
        }
        first.start()
        GlobalHandler.getMainHandler().postDelayed(Runnable {
            second.start()
        }, 200)
        GlobalHandler.getMainHandler().postDelayed(Runnable {
            third.start()
        }, 500)
        GlobalHandler.getMainHandler().postDelayed(Runnable {
            four.start()
        }, 400)
    }

    /**
     * 绘制背景轨道（带圆角）
     */
    private fun drawTrack(canvas: Canvas) {
        // Full-size track behind everything else. trackRect is shared scratch space that later
        // draw steps overwrite.
        paint.color = trackColor
        trackRect.set(0f, 0f, mWidth, viewHeight)
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint)
    }

    /**
     * 绘制进度部分（从0f 到 progress）
     */
    private fun drawProgress(canvas: Canvas, endX: Float) {
        // With focus, the fill is a four-colour brand gradient stretched from 0 to endX, so the
        // whole gradient always fits the filled length. Without focus it is a flat translucent
        // white.
        resetPaint()
        if (hasFocus()) {
            val colorList = listOf(
                ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.brand1),
                ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.brand2),
                ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.brand3),
                ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.brand4),
            )
            shader = LinearGradient(
                0f,
                0f,
                endX,
                0f,
                colorList.toIntArray(),
                null,
                Shader.TileMode.CLAMP
            )
            paint.shader = shader
        } else {
            paint.shader = null
            paint.color = ContextCompat.getColor(
                CastHostUtils.getHostApplication(),
                R.color.ui_white_12
            )
        }

        // 绘制进度部分（从起点到进度位置）
        trackRect.set(0f, 0f, endX, viewHeight)
        canvas.drawRoundRect(trackRect, cornerRadius, cornerRadius, paint)
    }

    /**
     * 绘制进度标记（竖线）
     */
    private fun drawMarker(canvas: Canvas, cx: Float) {
        // Bar markerWidth wide that runs from just below the label height plus three dot radii
        // down to the bottom edge.
        resetPaint()
        paint.color = indicatorColor
        trackRect.set(
            (cx - dotRadius / 2),
            textBounds.height() + dotRadius * 3,
            (cx - dotRadius / 2) + markerWidth,
            viewHeight.toFloat()
        )
        canvas.drawRoundRect(trackRect, dotRadius, dotRadius, paint)
    }

    /**
     * 绘制起止位置的分隔竖线
     */
    private fun drawSeekDots(canvas: Canvas, cx: Float, dx: Float) {
        // A line is drawn only when its x lies strictly inside (0, mWidth), so the -1 defaults and
        // the exact ends are skipped. Example: width 1000, ratio 0.3 and dividerWidth 4 give a
        // rect from 298 to 302.
        resetPaint()
        paint.color = secondaryDotColor
        if (cx > 0f && cx < mWidth) {
            trackRect.set((cx - dividerWidth / 2), 0f, (cx - dividerWidth / 2) + dividerWidth, viewHeight.toFloat())
            canvas.drawRect(trackRect, paint)
        }

        // The end line uses the same centring worked from the other side. With an odd width the
        // integer halving moves it by a pixel compared with the start line.
        if (dx > 0 && dx < mWidth) {
            trackRect.set((dx + dividerWidth / 2) - dividerWidth, 0f, (dx + dividerWidth / 2), viewHeight.toFloat())
            canvas.drawRect(trackRect, paint)
        }
    }

    /**
     * 绘制进度指示点
     */
    private fun drawIndicatorDot(canvas: Canvas, cx: Float, color: Int, radius: Int) {
        // A GRAY colour acts as a flag for a translucent four-stop gradient across the dot's
        // diameter; any other colour is drawn flat.
        resetPaint()
        if (color == Color.GRAY) {
            val colors =
                intArrayOf(
                    Color.parseColor("#66E1AFD6"),
                    Color.parseColor("#66CCD6EF"),
                    Color.parseColor("#66EFC6D7"),
                    Color.parseColor("#66F3CFA4")
                )
            val positions = floatArrayOf(0f, 0.33f, 0.66f, 1f)
            paint.shader = LinearGradient(
                cx - radius, 0f, cx + radius, 0f,
                colors, positions, Shader.TileMode.CLAMP
            )
        } else {
            paint.color = color
        }
        canvas.drawCircle(
            cx,
            viewHeight - mProgressLineHeight / 2,
            radius.toFloat(),
            paint
        )
    }

    /**
     * Draws the halo at the dot centre. A NaN x is replaced by 0 for the circle, and a GRAY colour
     * again selects a brand gradient, at 70% in the colour names.
     */
    private fun drawSecondaryIndicatorDot(
        canvas: Canvas,
        cx: Float,
        color: Int,
        radius: Float,
        strokeWidth: Float
    ) {
        var centerX = cx
        resetPaint()

        // 检查cx是否有效
        if (centerX.isNaN()) {
            centerX = 0f
        }

        if (color == Color.GRAY) {
            val colorList = listOf(
                ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.brand1_70),
                ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.brand2_70),
                ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.brand3_70),
                ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.brand4_70),
            )

            shader = LinearGradient(
                cx - radius, 0f, cx + radius, 0f,
                colorList.toIntArray(), null, Shader.TileMode.CLAMP
            )

            paint.shader = shader
        } else {
            paint.color = color
        }
        paint.style = Paint.Style.FILL
        // The style stays FILL, so this stroke width does not change the filled circle's size.
        paint.strokeWidth = CastHostUtils.dpToPx(strokeWidth) * 1f

        // A failing draw is reported to ExceptionMonitor with radius, cx and cy instead of
        // crashing the draw pass.
        try {
            canvas.drawCircle(centerX, viewHeight - mProgressLineHeight / 2, radius, paint)
        } catch (e: Exception) {
            val params = HashMap<String, String>()
            params["radius"] = radius.toString()
            params["cx"] = centerX.toString()
            params["cy"] = (viewHeight - mProgressLineHeight / 2).toString()
            ExceptionMonitor.ensureNotReachHere(e, "drawSecondaryIndicatorDot异常", params)
        }
    }

    /**
     * 绘制进度文本
     */
    private fun drawProgressText(canvas: Canvas, cx: Float) {
        // The label is centred on cx. The negative y puts its baseline above the view's top edge:
        // 11 dot radii when focused or activated, otherwise 7.
        if (!showText) return
        resetPaint()
        paint.textSize = textSize.toFloat()
        paint.color = textColor
        paint.getTextBounds(progressText, 0, progressText.length, textBounds)

        // 绘制文本
        val fourDotHeight = dotRadius * 7

        canvas.drawText(
            progressText,
            cx - textBounds.width() / 2,
            -if (isFocused || isActivated) dotRadius * 11 else fourDotHeight,
            paint
        )
    }

    /**
     * The one paint is shared by every draw step, so each step clears the previous step's shader
     * and colour before it sets its own.
     */
    private fun resetPaint() {
        paint.reset()
        paint.isDither = true
        paint.isAntiAlias = true
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
    }

    /**
     * Cancels any smooth animation first, so a direct set takes over. Values equal to the current
     * one and NaN or infinite values are ignored.
     */
    fun setProgress(progress: Float) {
        progressAnimator?.cancel()
        if (this.mProgress == progress) {
            return
        }
        if (progress.isInfinite() || progress.isNaN()) {
            return
        }
        this.mProgress = progress
        invalidate()
    }

    /**
     * The animator is created once and reused, and a running animation restarts from the current
     * value. Duration is min(50, |delta| × 32) ms, so 10 to 10.5 takes 16ms while 10 to 20 is
     * capped at 50ms; a delta under 1/32 gives 0ms.
     */
    fun setProgressSmoothly(progress: Float) {
        if (this.mProgress == progress) {
            return
        }
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator()
            progressAnimator?.addUpdateListener { animation: ValueAnimator? ->
                if (animation == null) {
                    return@addUpdateListener
                }
                this.mProgress = animation.animatedValue as Float
                invalidate()
            }
        }
        if (progressAnimator?.isRunning == true) {
            progressAnimator?.cancel()
        }

        progressAnimator?.setFloatValues(this.mProgress, progress)
        val animationDuration = min(50, (abs(progress - this.mProgress) * 32).toInt())
        progressAnimator?.duration = animationDuration.toLong()
        progressAnimator?.start()
    }

    /**
     * Null or empty text keeps the previous label, and a redraw happens only when the text really
     * changes.
     */
    fun setProgressText(text: String?) {
        if (text.isNullOrEmpty()) {
            return
        }
        if (text != this.progressText) {
            this.progressText = text
            invalidate()
        }
    }

    fun setKeyEventListener(listener: KeyEventListener) {
        this.keyEventListener = listener
    }

    /**
     * On ACTION_UP of DPAD_CENTER or ENTER while focused, onConfirm fires before the intercept
     * check, whatever that check returns. Any event the listener intercepts is consumed; all
     * others take normal dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (hasFocus() && ((event?.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event?.keyCode == KeyEvent.KEYCODE_ENTER))) {
            if (event.action == KeyEvent.ACTION_UP) {
                keyEventListener?.onConfirm()
            }
        }
        keyEventListener?.let {
            if (it.onKeyIntercept(event)) {
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Goes through the mMaxProgress setter, so the clamped position is recomputed at once; no
     * invalidate is requested here.
     */
    fun setMaxProgress(progress: Float) {
        this.mMaxProgress = progress
    }

    /**
     * Switching seek mode on or off recomputes the position, which lets clamping to mMaxProgress
     * take effect or lift.
     */
    fun setStartSeek(startSeek: Boolean) {
        this.mStartSeek = startSeek
    }


    /**
     * The painter exists only on the target app; elsewhere renderer stays null and the safe calls
     * on it do nothing.
     */
    private fun initRenderer() {
        if (TargetAppChecker.isTargetApp()) {
            renderer = ProgressDotPainter()
        }
    }



    /**
     * Callback for key handling: onKeyIntercept returns true to consume an event, and onConfirm
     * reports a center or enter key release while the bar has focus.
     */
    interface KeyEventListener {
        fun onKeyIntercept(event: KeyEvent?): Boolean
        fun onConfirm()
    }
}
