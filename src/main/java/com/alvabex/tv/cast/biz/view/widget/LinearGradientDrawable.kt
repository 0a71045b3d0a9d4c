/*
 * A drawable that fills its size with a vertical gradient from the given colors and stops.
 * onBoundsChange builds a CLAMP shader whose length is the new height and installs it on the
 * paint. draw then fills a rectangle of the bounds' width and height, starting from the canvas
 * origin.
 */
package com.alvabex.tv.cast.biz.view.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.Drawable

class LinearGradientDrawable(private val colors: IntArray, private val positions: FloatArray) : Drawable() {

    private var shader: Shader? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun draw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, bounds.width().toFloat(), bounds.height().toFloat(), paint)
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        // The shader is rebuilt on each bounds change so the gradient length follows the
        // current height.
        if (shader == null || bounds != null) {

            shader = LinearGradient(
                0f, 0f, 0f, bounds?.height()?.toFloat() ?: 0f, colors, positions, Shader.TileMode.CLAMP
            )
        }
        paint.setShader(shader)
    }

    override fun setColorFilter(cf: ColorFilter?) {
    }

    @Deprecated("")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
    }
}
