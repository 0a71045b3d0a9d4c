/*
 * Paints a small label background into caller-given bounds in one of two styles or a vip variant,
 * and draws nothing when disabled. Settings go in through with* calls or the set* aliases;
 * withBounds stores the rect and calls build, which fills three paints and three paths, and draw
 * replays them in a style-dependent order. Style 1 lays a black rounded body under gradient
 * triangles at the bottom-left and top-right corners; style 2 lays a solid middle bar over two
 * rounded end caps. draw returns at once unless TargetAppChecker.isTargetApp() is true.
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

class LabelPainter {
    /**
     * style selects STYLE_1 or STYLE_2; any other value builds and draws nothing unless vip is
     * set.
     */
    private var style = 0
    private var disabled = false
    private var vip = false
    private val primaryPaint = Paint()
    private val shadowPaint = Paint()
    private val secondaryPaint = Paint()

    private val leftPath = Path()
    private val bodyPath = Path()
    private val rightPath = Path()

    private var bounds = RectF()

    /**
     * Both radii come from dimension resources at construction and can be replaced through
     * withSmallRadius and withLargeRadius before withBounds.
     */
    private var smallRadius = ResourceUtils.getDimension(R.dimen.ui_corner_radius_label_2dp)
    private var largeRadius = ResourceUtils.getDimension(R.dimen.ui_corner_radius_label_4dp)

    fun draw(canvas: Canvas) {
        if (!TargetAppChecker.isTargetApp()) return

        // disabled is checked before vip here, while build checks vip first, so a disabled vip
        // label is prepared but never drawn.
        if (disabled) return

        if (vip) {
            // The vip look is one rounded rect in primaryPaint using smallRadius; only STYLE_2
            // gives that paint a gradient in buildVip.
            drawSolidRect(canvas)
            return
        }

        when (style) {
            STYLE_1 -> drawStyleOne(canvas)
            STYLE_2 -> drawStyleTwo(canvas)
        }
    }

    /**
     * The black body goes down first and the two corner triangles are drawn over it.
     */
    private fun drawStyleOne(canvas: Canvas) {
        canvas.drawPath(bodyPath, shadowPaint)
        canvas.drawPath(leftPath, primaryPaint)
        canvas.drawPath(rightPath, secondaryPaint)
    }

    private fun drawSolidRect(canvas: Canvas) {
        canvas.drawRoundRect(bounds, smallRadius, smallRadius, primaryPaint)
    }

    /**
     * Here the end caps go down first and the middle bar over them, so the bar hides the inner
     * part of each cap.
     */
    private fun drawStyleTwo(canvas: Canvas) {
        canvas.drawPath(leftPath, primaryPaint)
        canvas.drawPath(rightPath, secondaryPaint)
        canvas.drawPath(bodyPath, shadowPaint)
    }

    fun build(): LabelPainter {
        if (vip) {
            buildVip()
            return this
        }

        if (disabled) return this

        when (style) {
            STYLE_1 -> buildStyleOne()
            STYLE_2 -> buildStyleTwo()
        }

        return this
    }

    private fun buildStyleOne() {
        // The corner pieces scale with the shorter side; a 60x24 label with smallRadius 2 gets
        // size 24, so each triangle's legs reach 22 from its corner.
        val size = min(bounds.width(), bounds.height())

        primaryPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            shader =
                LinearGradient(
                    bounds.left,
                    bounds.bottom,
                    bounds.left + size,
                    bounds.bottom - size,
                    intArrayOf(
                        ResourceUtils.getColor(R.color.mw_bg_style1_color_1),
                        ResourceUtils.getColor(R.color.mw_bg_style1_color_2),
                        ResourceUtils.getColor(R.color.mw_bg_style1_color_2),
                    ),
                    floatArrayOf(0.0f, 0.5f, 1.0f),
                    Shader.TileMode.CLAMP,
                )
        }
        leftPath.apply {
            reset()
            // 左侧路径绘制
            moveTo(bounds.left, bounds.bottom - (size - smallRadius))
            // arcTo without forceMoveTo first draws a straight line from the current point to the
            // arc start at 90° (the bottom point of the corner circle), then sweeps to 180° on the
            // left edge.
            arcTo(
                RectF(
                    bounds.left,
                    bounds.bottom - smallRadius * 2,
                    bounds.left + smallRadius * 2,
                    bounds.bottom,
                ),
                90f,
                90f,
            )
            lineTo(bounds.left + smallRadius, bounds.bottom)
            // The remaining lines trace the bottom leg, the diagonal back to the start and the
            // left leg, giving a filled triangle whose right-angle corner is rounded by the arc.
            lineTo(bounds.left + (size - smallRadius), bounds.bottom)
            lineTo(bounds.left, bounds.bottom - (size - smallRadius))
            lineTo(bounds.left, bounds.bottom - smallRadius)
            lineTo(bounds.left + smallRadius, bounds.bottom)
        }

        secondaryPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            shader =
                LinearGradient(
                    bounds.right,
                    bounds.top,
                    bounds.right - size,
                    bounds.top + size,
                    intArrayOf(
                        ResourceUtils.getColor(R.color.mw_bg_style1_color_4),
                        ResourceUtils.getColor(R.color.mw_bg_style1_color_3),
                        ResourceUtils.getColor(R.color.mw_bg_style1_color_3),
                    ),
                    floatArrayOf(0.0f, 0.5f, 1.0f),
                    Shader.TileMode.CLAMP,
                )
        }
        rightPath.apply {
            reset()
            // The same triangle mirrored at the top-right, with the arc from 270° to 360° and
            // close() drawing the diagonal back.
            moveTo(bounds.right - (size - smallRadius), bounds.top)
            lineTo(bounds.right - smallRadius, bounds.top)
            arcTo(
                RectF(
                    bounds.right - smallRadius * 2,
                    bounds.top,
                    bounds.right,
                    bounds.top + smallRadius * 2,
                ),
                270f,
                90f,
            )
            lineTo(bounds.right, bounds.top + smallRadius)
            lineTo(bounds.right, bounds.top + (size - smallRadius))
            close()
        }

        shadowPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = ResourceUtils.getColor(R.color.black_100)
        }
        bodyPath.apply {
            reset()
            addRoundRect(bounds, smallRadius, smallRadius, Path.Direction.CW)
        }
    }

    private fun buildStyleTwo() {
        // Each cap is smallRadius + largeRadius wide and the bar is inset by largeRadius, so the
        // bar overlaps each cap by smallRadius: with 2 and 4, the caps are 6 wide and the bar
        // starts 4 in.
        val bodySize = smallRadius + largeRadius

        val leftArcBounds =
            RectF(
                bounds.left,
                bounds.top,
                bounds.left + bodySize,
                bounds.bottom,
            )
        val rightArcBounds =
            RectF(
                bounds.right - bodySize,
                bounds.top,
                bounds.right,
                bounds.bottom,
            )
        val barBounds =
            RectF(
                bounds.left + largeRadius,
                bounds.top,
                bounds.right - largeRadius,
                bounds.bottom,
            )

        primaryPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = ResourceUtils.getColor(R.color.mw_bg_style2_color_1)
            // The shader is cleared because a STYLE_1 build may have left a gradient on this
            // paint, which would override the color.
            shader = null
        }
        shadowPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = ResourceUtils.getColor(R.color.mw_bg_style2_color_2)
        }
        secondaryPaint.apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = ResourceUtils.getColor(R.color.mw_bg_style2_color_3)
            shader = null
        }
        leftPath.apply {
            reset()
            // Radii go in pairs for top-left, top-right, bottom-right and bottom-left, so the left
            // cap rounds only its outer corners.
            addRoundRect(
                leftArcBounds,
                floatArrayOf(
                    smallRadius,
                    smallRadius,
                    0f,
                    0f,
                    0f,
                    0f,
                    smallRadius,
                    smallRadius,
                ),
                Path.Direction.CW,
            )
        }
        rightPath.apply {
            reset()
            // Only the top-right and bottom-right corners are rounded on the right cap.
            addRoundRect(
                rightArcBounds,
                floatArrayOf(
                    0f,
                    0f,
                    smallRadius,
                    smallRadius,
                    smallRadius,
                    smallRadius,
                    0f,
                    0f,
                ),
                Path.Direction.CW,
            )
        }
        bodyPath.apply {
            reset()
            addRoundRect(barBounds, smallRadius, smallRadius, Path.Direction.CCW)
        }
    }

    private fun buildVip() {
        when (style) {
            STYLE_1 -> {
            }

            STYLE_2 -> {
                // The gradient runs from top-left to bottom-right across the bounds; null
                // positions spread the two colors evenly.
                primaryPaint.shader =
                    LinearGradient(
                        bounds.left,
                        bounds.top,
                        bounds.right,
                        bounds.bottom,
                        intArrayOf(
                            ResourceUtils.getColor(R.color.mw_vip_bg_start_normal),
                            ResourceUtils.getColor(R.color.mw_vip_bg_end_normal),
                        ),
                        null,
                        Shader.TileMode.CLAMP,
                    )
                primaryPaint.isAntiAlias = true
            }
        }
    }

    /**
     * Stores the rect and builds at once, so style, flags and radii must be set before this call
     * to take effect.
     */
    fun withBounds(value: RectF): LabelPainter {
        return this.apply {
            bounds = value
            build()
        }
    }

    fun withSmallRadius(value: Float): LabelPainter {
        return this.apply {
            smallRadius = value
        }
    }

    fun withLargeRadius(value: Float): LabelPainter {
        return this.apply {
            largeRadius = value
        }
    }

    fun withStyle(value: Int): LabelPainter {
        return this.apply {
            style = value
        }
    }

    fun withDisabled(value: Boolean): LabelPainter {
        return this.apply {
            disabled = value
        }
    }

    fun withVip(value: Boolean): LabelPainter {
        return this.apply {
            vip = value
        }
    }

    // The setter names ShadowRelativeLayout calls: the radius is the small one, the gap the large
    // one, a grey label is not drawn, and the rect is the bounds.
    fun setRect(value: RectF) = withBounds(value)
    fun setRadius(value: Float) = withSmallRadius(value)
    fun setGapWidth(value: Float) = withLargeRadius(value)
    fun setStyle(value: Int) = withStyle(value)
    fun setNeedGrey(value: Boolean) = withDisabled(value)
    fun setVip(value: Boolean) = withVip(value)

    companion object {
        const val STYLE_1 = 1
        const val STYLE_2 = 2
    }
}
