/*
 * Draws a bitmap clipped to a rectangle with per-corner rounded radii. onBoundsChange rebuilds the
 * rounded path and installs a shader over a copy of the bitmap cropped to the bounds size, and
 * draw fills the path with it. The crop lives in static fields shared by all instances, so
 * drawables showing the same bitmap at the same size reuse one crop.
 */
package com.alvabex.tv.cast.biz.widget

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.alvabex.tv.cast.biz.utils.CornerStyle
import com.alvabex.tv.cast.biz.utils.ext.crop

class RoundDrawable(bitmap: Bitmap?) : Drawable() {

    /**
     * Shared by every instance. The cropped bitmap is reused while it is not recycled, the
     * bounds size matches and the instance holds the same bitmap.
     */
    companion object {

        private var sBitmap: Bitmap? = null
        private var sShader: Bitmap? = null
        private var sBoundsWidth = 0
        private var sBoundsHeight = 0
    }

    private val bitmap: Bitmap? = bitmap
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val mDstRectF = RectF()
    private val mPath = Path()
    /**
     * Holds x,y radius pairs in the order top-left, top-right, bottom-right, bottom-left, which is
     * the layout Path.addRoundRect reads. It stays empty until setCornerRadius fills it.
     */
    private var radii = FloatArray(0)

    init {
        mPaint.style = Paint.Style.FILL
    }

    fun setCornerRadius(
        topLeft: Float = 0f, topRight: Float = 0f, bottomLeft: Float = 0f, bottomRight: Float = 0f
    ) {
        // bottomRight is written before bottomLeft to follow that order. This overload does not
        // rebuild mPath, so the radii take effect at the next bounds change.
        radii = floatArrayOf(
            topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft
        )
    }

    fun setCornerRadius(radius: Float, style: CornerStyle = CornerStyle.All) {
        // For example, CornerStyle.Left with radius 8 gives 8 on the top-left and bottom-left
        // pairs and 0 elsewhere. Any style not listed rounds all four corners.
        radii = when (style) {
            is CornerStyle.Left -> floatArrayOf(
                radius, radius, 0f, 0f, 0f, 0f, radius, radius
            )

            is CornerStyle.Right -> floatArrayOf(
                0f, 0f, radius, radius, radius, radius, 0f, 0f
            )

            is CornerStyle.Top -> floatArrayOf(
                radius, radius, radius, radius, 0f, 0f, 0f, 0f
            )

            is CornerStyle.Bottom -> floatArrayOf(
                0f, 0f, 0f, 0f, radius, radius, radius, radius
            )

            is CornerStyle.TopLeft -> floatArrayOf(
                radius, radius, 0f, 0f, 0f, 0f, 0f, 0f
            )

            is CornerStyle.BottomLeft -> floatArrayOf(
                0f, 0f, 0f, 0f, 0f, 0f, radius, radius
            )

            is CornerStyle.TopRight -> floatArrayOf(
                0f, 0f, radius, radius, 0f, 0f, 0f, 0f
            )

            is CornerStyle.BottomRight -> floatArrayOf(
                0f, 0f, 0f, 0f, radius, radius, 0f, 0f
            )

            is CornerStyle.TopRightBottomLeft -> floatArrayOf(
                0f, 0f, radius, radius, 0f, 0f, radius, radius
            )

            else -> FloatArray(8) { radius }
        }
        // mDstRectF still holds the last bounds, so a radius change made after layout shows
        // without a new bounds change.
        mPath.reset()
        mPath.addRoundRect(mDstRectF, radii, Path.Direction.CW)
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        if (null == bounds || bounds.isEmpty) return
        mDstRectF.set(bounds)
        mPath.reset()
        mPath.addRoundRect(mDstRectF, radii, Path.Direction.CW)
        // Re-crops when the cache is empty or recycled, the size differs, or the cached source is
        // not this instance's bitmap by identity. For example, two drawables on one bitmap at
        // 200x100 share a crop, and a third at 200x120 replaces it.
        if (sBitmap == null || sShader == null || sBitmap?.isRecycled == true || sShader?.isRecycled == true || sBoundsWidth != bounds.width() || sBoundsHeight != bounds.height() || sBitmap !== bitmap) {
            sBitmap = bitmap
            bitmap?.let {
                sShader = it.crop(bounds.width(), bounds.height())
                sBoundsWidth = bounds.width()
                sBoundsHeight = bounds.height()
            }
        }
        sShader?.let {
            mPaint.shader = BitmapShader(it, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
    }

    override fun draw(canvas: Canvas) {
        if (!mPath.isEmpty) {
            canvas.drawPath(mPath, mPaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        // Alpha is set on the paint, so it scales the whole filled path.
        mPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
