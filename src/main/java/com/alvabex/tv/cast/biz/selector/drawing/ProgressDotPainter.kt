/*
 * Paints a progress marker into caller-given bounds from three pieces, a rounded left cap, a
 * rounded right cap and a middle bar, topped by a small black dot at the center. withBounds stores
 * the rect and runs the private build, which picks a branch from the selected and pressed flags.
 * In the default branch it sizes the caps and bar from cornerRadii and gap and colors the three
 * paints from resources. draw follows the same branches and replays the paths, returning at once
 * unless TargetAppChecker.isTargetApp() is true.
 */
package com.alvabex.tv.cast.biz.selector.drawing

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.biz.utils.ext.DimensionUtils
import com.alvabex.tv.cast.biz.utils.ext.ResourceUtils
import kotlin.math.max

class ProgressDotPainter {

    private var selectedState = false
    private var pressedState = false

    private val firstDotPaint = Paint()
    private val secondDotPaint = Paint()
    private val thirdDotPaint = Paint()

    private val leftPath = Path()
    private val bodyPath = Path()
    private val rightPath = Path()

    private var bounds = RectF()

    private var defaultRadius: Float = DimensionUtils.dpToPx(9)
    private var gap: Float = DimensionUtils.dpToPx(2)
    /**
     * Corner radii in Path.addRoundRect order, two values per corner starting at top-left; any
     * index missing from the array falls back to defaultRadius, and the array starts empty.
     */
    private var cornerRadii = FloatArray(0)

    fun draw(canvas: Canvas) {
        if (!TargetAppChecker.isTargetApp()) return

        if (selectedState) {
            drawSelected(canvas)
            return
        }

        if (pressedState) {
            drawPressed(canvas)
            return
        }

        drawDefault(canvas)
    }

    private fun drawDefault(canvas: Canvas) {
        canvas.drawPath(leftPath, firstDotPaint)
        canvas.drawPath(rightPath, thirdDotPaint)

        // This paint is recolored on each draw, white for the bar and then black for the dot, so
        // the color buildDefault gives it is not what appears; since black stays set afterwards,
        // white must be set again every time.
        secondDotPaint.color = ResourceUtils.getColor(R.color.white_100)
        secondDotPaint.style = Paint.Style.FILL_AND_STROKE
        canvas.drawPath(bodyPath, secondDotPaint)

        secondDotPaint.color = ResourceUtils.getColor(R.color.black_100)
        secondDotPaint.style = Paint.Style.FILL_AND_STROKE
        // The dot sits at the center of the bounds with a fixed 4dp radius.
        canvas.drawCircle(
            bounds.left + bounds.width() / 2,
            bounds.top + bounds.height() / 2,
            DimensionUtils.dpToPx(4),
            secondDotPaint,
        )
    }

    private fun drawSelected(canvas: Canvas) {
        // No operation
    }

    private fun drawPressed(canvas: Canvas) {
        // No operation
    }

    /**
     * Reached only through withBounds, so setting new bounds is the only way to rebuild the paths.
     */
    private fun build(): ProgressDotPainter {
        if (selectedState) {
            buildSelected()
            return this
        }

        if (pressedState) {
            buildPressed()
            return this
        }

        buildDefault()

        return this
    }

    private fun buildSelected() {
        // No operation
    }

    private fun buildDefault() {
        // Cap width is the largest corner radius, at least defaultRadius, plus gap; with the empty
        // default array it is 9dp + 2dp = 11dp.
        val baseRadius =
            (cornerRadii.maxOrNull()?.let { max(it, defaultRadius) } ?: defaultRadius) + gap

        val leftArcBounds =
            RectF(
                bounds.left,
                bounds.top,
                bounds.left + baseRadius,
                bounds.bottom,
            )
        val rightArcBounds =
            RectF(
                bounds.right - baseRadius,
                bounds.top,
                bounds.right,
                bounds.bottom,
            )
        // The bar is inset by gap on both sides, so with the defaults, drawn after the caps, it
        // covers each cap except the outer 2dp strip and the area outside its own rounded corners.
        val barBounds =
            RectF(
                bounds.left + gap,
                bounds.top,
                bounds.right - gap,
                bounds.bottom,
            )

        firstDotPaint.apply {
            // xfermode is reset so each paint draws with normal blending, whatever was set on it
            // before.
            xfermode = null
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            color = ResourceUtils.getColor(R.color.mw_progress_dot_color_1)
        }
        secondDotPaint.apply {
            xfermode = null
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            color = ResourceUtils.getColor(R.color.mw_progress_dot_color_2)
        }
        thirdDotPaint.apply {
            xfermode = null
            style = Paint.Style.FILL_AND_STROKE
            isAntiAlias = true
            color = ResourceUtils.getColor(R.color.mw_progress_dot_color_3)
        }

        leftPath.apply {
            reset()
            // The left cap takes the top-left and bottom-left radii and keeps its inner corners
            // square; the right cap does the mirror.
            addRoundRect(
                leftArcBounds,
                floatArrayOf(
                    cornerRadii.getOrElse(0) { defaultRadius },
                    cornerRadii.getOrElse(1) { defaultRadius },
                    0f,
                    0f,
                    0f,
                    0f,
                    cornerRadii.getOrElse(6) { defaultRadius },
                    cornerRadii.getOrElse(7) { defaultRadius },
                ),
                Path.Direction.CW,
            )
        }
        rightPath.apply {
            reset()
            addRoundRect(
                rightArcBounds,
                floatArrayOf(
                    0f,
                    0f,
                    cornerRadii.getOrElse(2) { defaultRadius },
                    cornerRadii.getOrElse(3) { defaultRadius },
                    cornerRadii.getOrElse(4) { defaultRadius },
                    cornerRadii.getOrElse(5) { defaultRadius },
                    0f,
                    0f,
                ),
                Path.Direction.CW,
            )
        }
        bodyPath.apply {
            reset()
            // The bar uses all eight radii, so its ends round the same way as the caps.
            addRoundRect(
                barBounds,
                floatArrayOf(
                    cornerRadii.getOrElse(0) { defaultRadius },
                    cornerRadii.getOrElse(1) { defaultRadius },
                    cornerRadii.getOrElse(2) { defaultRadius },
                    cornerRadii.getOrElse(3) { defaultRadius },
                    cornerRadii.getOrElse(4) { defaultRadius },
                    cornerRadii.getOrElse(5) { defaultRadius },
                    cornerRadii.getOrElse(6) { defaultRadius },
                    cornerRadii.getOrElse(7) { defaultRadius },
                ),
                Path.Direction.CW,
            )
        }
    }

    private fun buildPressed() {
        // No operation
    }

    fun withBounds(value: RectF): ProgressDotPainter {
        return this.apply {
            bounds = value
            build()
        }
    }
}
