/*
 * Renders a soft drop shadow for a rounded rectangle into a bitmap and returns it as a drawable
 * whose bounds extend past the view by a padding margin. getDrawable sets the rectangles,
 * updatePaths turns them into rounded paths, and createDrawable paints the shadowed shape and then
 * clears the cut shape. The result is cached in the builder's fields and reused until the
 * requested size changes, so one instance serves one view size at a time.
 */
package com.alvabex.tv.cast.biz.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat

import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication
import com.alvabex.tv.plugin.common.app.AbsPluginApplication

class ShadowDrawableBuilder {
    private var width = 0
    private var height = 0
    private var offsetX = 0f
    private var innerRadius = 0f
    private var cachedDrawable: Drawable? = null
    /**
     * Fixed at 1, so every multiply by scale leaves values unchanged.
     */
    private val scale: Float = 1.0f
    private val paint: Paint = Paint()
    private val shadowColor = if(CastHostUtils.isCastPluginEnabled()) {
        ContextCompat.getColor(getApplication(), R.color.black_50)
    } else {
        ContextCompat.getColor(AbsPluginApplication.getInst(), R.color.black_50)
    }
    private val shadowRadius = CastHostUtils.dpToPx(12f)
    /**
     * Margin around the shape that leaves room for the blur; if shadowRadius is 24 px, padding is
     * 36 px.
     */
    private var padding: Float = 1.5f * shadowRadius
    private var shapeRect: RectF = RectF()
    private var cutRect: RectF = RectF()
    private var offsetY: Int = CastHostUtils.dpToPx(6f)
    private var cornerRadius: Float = if(CastHostUtils.isCastPluginEnabled()) {
        getApplication().resources.getDimension(R.dimen.item_cornor)
    } else {
        AbsPluginApplication.getInst().resources.getDimension(R.dimen.item_cornor)
    }
    private val shapePath: Path = Path()
    private val cutPath: Path = Path()
    private var innerRadii: FloatArray = floatArrayOf()
    private var cornerRadii: FloatArray = floatArrayOf()

    /**
     * Returns null whenever the shadow flag is off. Only width, height and an empty cache trigger
     * a rebuild, so new radii passed with an unchanged size are ignored.
     */
    fun getDrawable(width: Int, height: Int, cornerRadius: Float, innerRadius: Float): Drawable? {
        if (CastFeatureFlags.isEnableShadow()) {
            if (this.width != width || this.height != height || cachedDrawable == null) {
                this.width = width
                this.height = height

                this.innerRadius = innerRadius * scale
                this.cornerRadius = cornerRadius * scale

                this.shapeRect.set(
                    padding * scale,
                    padding * scale,
                    (width + padding) * scale,
                    (padding + height) * scale
                )
                // Shifted up by offsetY relative to shapeRect, so after the bounds shift below
                // this cut lines up exactly with the view's own area.
                this.cutRect.set(
                    (padding - offsetX) * scale,
                    (padding - offsetY) * scale,
                    (width + padding - offsetX) * scale,
                    (padding + height - offsetY) * scale
                )

                updatePaths()

                val drawable = createDrawable()

                // With padding 36 and offsetY 12, the bounds top is -24 and the cut rect's top in
                // the bitmap is 24, so the cut lands at view y 0 while the shadow shape sits 12 px
                // lower; fractions are truncated by toInt.
                drawable.setBounds(
                    (0f - padding + offsetX).toInt(),
                    (0f - padding + offsetY).toInt(),
                    (width + padding + offsetX).toInt(),
                    (height + padding + offsetY).toInt()
                )

                cachedDrawable = drawable
            }

            return cachedDrawable
        }
        return null
    }

    private fun resetPaint() {
        paint.reset()
        paint.isAntiAlias = true
        paint.color = 0
        paint.style = Paint.Style.FILL
    }

    private fun createDrawable(): Drawable {
        // Bitmap is the content size plus padding on both sides, for example 200 by 100 with
        // padding 36 gives 272 by 172.
        val bitmap = Bitmap.createBitmap(
            ((width + 2 * padding) * scale).toInt(),
            ((height + 2 * padding) * scale).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        resetPaint()
        paint.setShadowLayer(scale * shadowRadius, 0f, 0f, shadowColor)
        canvas.drawPath(shapePath, paint)
        resetPaint()
        // SRC_OUT with the fully transparent paint leaves zero alpha everywhere the cut path
        // covers, so only the shadow outside the view's area stays visible.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OUT)
        canvas.drawPath(cutPath, paint)
        return BitmapDrawable(null, bitmap)
    }

    private fun updatePaths() {
        // All eight entries are equal, giving the same x and y radius at each of the four corners.
        cornerRadii = FloatArray(8) {
            cornerRadius
        }
        innerRadii = FloatArray(8) {
            innerRadius
        }
        cutPath.reset()
        cutPath.addRoundRect(cutRect, cornerRadii, Path.Direction.CW)
        shapePath.reset()
        shapePath.addRoundRect(shapeRect, innerRadii, Path.Direction.CW)
    }
}
