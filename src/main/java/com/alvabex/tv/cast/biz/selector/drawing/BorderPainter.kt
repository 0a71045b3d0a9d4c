/*
 * Paints a rounded-rect border into caller-given bounds in one of three looks: plain white, a vip
 * gradient whose colors and stops come from resources, or a white stroke with gradient accents at
 * the bottom-left and top-right corners. Settings go in through chained with* calls or the set*
 * aliases; withBounds stores the rect and runs build, which prepares the paints and paths, and
 * draw only replays them. So the flags, stroke width and radius need to be set before the bounds,
 * or build must run again after they change. draw returns at once unless
 * TargetAppChecker.isTargetApp() is true.
 */
package com.alvabex.tv.cast.biz.selector.drawing

import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.TargetAppChecker
import com.alvabex.tv.cast.biz.utils.ext.ResourceUtils
import kotlin.math.min

class BorderPainter {

    /**
     * plainWhite is checked before vipGradient in build, so with both true the border is plain
     * white; draw treats either flag the same, as one round rect stroked with borderPaint.
     */
    private var plainWhite: Boolean = false
    private var vipGradient: Boolean = false

    private var strokeWidth: Float = 0f
    private var cornerRadius: Float = 0f

    private val leftPaint = Paint().apply { isAntiAlias = true }
    private val borderPaint = Paint().apply { isAntiAlias = true }
    private val rightPaint = Paint().apply { isAntiAlias = true }

    private val leftPath = Path()
    private val rightPath = Path()
    private var bounds = RectF()

    fun draw(canvas: Canvas) {
        if (!TargetAppChecker.isTargetApp()) return

        if (plainWhite || vipGradient) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)
            return
        }

        // A zero width means build skipped buildGradientBorder, so nothing was prepared for this
        // look and nothing is drawn.
        if (strokeWidth == 0f) return

        drawBorder(canvas)
    }

    /**
     * The white ring is drawn first so the two gradient accents cover it at the bottom-left and
     * top-right corners.
     */
    private fun drawBorder(canvas: Canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint)
        canvas.drawPath(leftPath, leftPaint)
        canvas.drawPath(rightPath, rightPaint)
    }

    fun build(): BorderPainter {
        if (plainWhite) {
            buildWhiteBorder()
            return this
        }

        if (vipGradient) {
            buildVipBorder()
            return this
        }

        if (strokeWidth != 0f) {
            buildGradientBorder()
        }

        return this
    }

    private fun buildGradientBorder() {
        // Each accent runs two thirds of the shorter side along both edges from its corner: bounds
        // of 300x120 give 120 / 3 * 2 = 80.
        val size = min(bounds.width(), bounds.height()) / 3 * 2

        // build runs on every withBounds, so the paths are cleared first; otherwise contours from
        // earlier bounds would pile up.
        leftPath.reset()
        rightPath.reset()

        leftPaint.apply {
            strokeWidth = this@BorderPainter.strokeWidth
            style = Paint.Style.STROKE

            // The gradient goes diagonally from the bottom-left corner toward a point size to the
            // right and size up; CLAMP keeps the last color past that point.
            shader =
                LinearGradient(
                    bounds.left,
                    bounds.bottom,
                    bounds.left + size,
                    bounds.bottom - size,
                    intArrayOf(
                        ResourceUtils.getColor(R.color.mw_border_color_1),
                        ResourceUtils.getColor(R.color.mw_border_color_2),
                        ResourceUtils.getColor(R.color.mw_border_color_3),
                        ResourceUtils.getColor(R.color.mw_border_color_7),
                    ),
                    floatArrayOf(0.0f, 0.15f, 0.4f, 1.0f),
                    Shader.TileMode.CLAMP,
                )
        }
        rightPaint.apply {
            strokeWidth = this@BorderPainter.strokeWidth
            style = Paint.Style.STROKE

            shader =
                LinearGradient(
                    bounds.right,
                    bounds.top,
                    bounds.right - size,
                    bounds.top + size,
                    intArrayOf(
                        ResourceUtils.getColor(R.color.mw_border_color_6),
                        ResourceUtils.getColor(R.color.mw_border_color_5),
                        ResourceUtils.getColor(R.color.mw_border_color_3),
                        ResourceUtils.getColor(R.color.mw_border_color_7),
                    ),
                    floatArrayOf(0.0f, 0.15f, 0.4f, 1.0f),
                    Shader.TileMode.CLAMP,
                )
        }

        leftPath.apply {
            moveTo(bounds.left, bounds.bottom - size)
            lineTo(bounds.left, bounds.bottom - cornerRadius)
            // addArc starts its own contour, the quarter of the corner circle from 90° (bottom
            // edge) to 180° (left edge); the lines before and after end at its endpoints, so the
            // stroke looks joined.
            addArc(
                RectF(
                    bounds.left,
                    bounds.bottom - cornerRadius * 2,
                    bounds.left + cornerRadius * 2,
                    bounds.bottom,
                ),
                90f,
                90f,
            )
            moveTo(bounds.left + cornerRadius, bounds.bottom)
            lineTo(bounds.left + size, bounds.bottom)
        }
        rightPath.apply {
            // Mirror of the left accent at the top-right corner, with the arc running from 270°
            // (top edge) to 360° (right edge).
            moveTo(bounds.right - size, bounds.top)
            lineTo(bounds.right - cornerRadius, bounds.top)
            addArc(
                RectF(
                    bounds.right - cornerRadius * 2,
                    bounds.top,
                    bounds.right,
                    bounds.top + cornerRadius * 2,
                ),
                270f,
                90f,
            )
            moveTo(bounds.right, bounds.top + cornerRadius)
            lineTo(bounds.right, bounds.top + size)
        }

        borderPaint.apply {
            strokeWidth = this@BorderPainter.strokeWidth
            style = Paint.Style.STROKE

            // The shader is cleared so a vip gradient left by an earlier build no longer overrides
            // the white color.
            shader = null
            color = ResourceUtils.getColor(R.color.white_100)
        }
    }

    private fun buildVipBorder() {
        // colors and positions must have the same length, since LinearGradient rejects arrays of
        // different sizes.
        val colors = ResourceUtils.getIntArray(R.array.vip_border_color)
        val positions =
            ResourceUtils.getFloatArray(
                R.array.vip_border_color_position,
                100f,
            )

        borderPaint.apply {
            strokeWidth = this@BorderPainter.strokeWidth
            style = Paint.Style.STROKE

            // One gradient across the whole rect, from the top-right corner to the bottom-left.
            shader =
                LinearGradient(
                    bounds.right,
                    bounds.top,
                    bounds.left,
                    bounds.bottom,
                    colors,
                    positions,
                    Shader.TileMode.CLAMP,
                )
        }
    }

    private fun buildWhiteBorder() {
        borderPaint.apply {
            shader = null
            color = ResourceUtils.getColor(R.color.common_white)

            strokeWidth = this@BorderPainter.strokeWidth
            style = Paint.Style.STROKE
        }
    }

    fun withPlainWhite(value: Boolean): BorderPainter {
        return this.apply { plainWhite = value }
    }

    fun withVipGradient(value: Boolean): BorderPainter {
        return this.apply { vipGradient = value }
    }

    fun withStrokeWidth(value: Float): BorderPainter {
        return this.apply { strokeWidth = value }
    }

    fun withCornerRadius(value: Float): BorderPainter {
        return this.apply { cornerRadius = value }
    }

    /**
     * Paints and paths are built here from the current settings, so settings changed afterwards
     * take effect only after another build or withBounds.
     */
    fun withBounds(value: RectF): BorderPainter {
        return this.apply {
            bounds = value
            build()
        }
    }

    // The setter names ShadowRelativeLayout calls: a grey border is plain white, a vip one the vip
    // gradient, and the frame rect is the bounds.
    fun setRadius(value: Float) = withCornerRadius(value)
    fun setVip(value: Boolean) = withVipGradient(value)
    fun setNeedGrey(value: Boolean) = withPlainWhite(value)
    fun setBorderWidth(value: Float) = withStrokeWidth(value)
    fun setFrameRect(value: RectF) = withBounds(value)
}
