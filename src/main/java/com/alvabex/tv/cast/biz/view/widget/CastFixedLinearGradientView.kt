/*
 * Paints a vertical linear gradient over the view's whole area, using colors and stops from layout
 * attributes or built-in defaults. The constructor parses the attributes once and sets up the
 * paint. onSizeChanged records the area and builds a shader that spans the height. onDraw fills
 * that area, and it draws nothing before the first size change.
 */
package com.alvabex.tv.cast.biz.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.alvabex.tv.cast.R

class CastFixedLinearGradientView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 绘制区域大小
    private var bounds: RectF? = null

    // 画笔
    private var paint: Paint? = null
    private var colors: IntArray = DEFAULT_COLORS
    private var positions: FloatArray = DEFAULT_POSITIONS

    init {
        // Entries 2 and 4 of this styleable are read by raw index as comma-separated strings, for
        // example "#FF000000, #00000000" for colors and "0, 1" for positions.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedLinearGradientView)

        val colorsString = typedArray.getString(2)

        val positionsString = typedArray.getString(4)

        // A missing attribute keeps its default. One bad entry in either list throws and resets
        // both lists, so colors and positions never mix parsed and default values.
        try {
            colors = colorsString?.split(",")?.map { Color.parseColor(it.trim()) }?.toIntArray()
                ?: DEFAULT_COLORS
            positions =
                positionsString?.split(",")?.map { it.trim().toFloat() }?.toFloatArray()
                    ?: DEFAULT_POSITIONS
        } catch (e: Exception) {
            colors = DEFAULT_COLORS
            positions = DEFAULT_POSITIONS
        }

        // 释放 `TypedArray`
        typedArray.recycle()

        initPaint()
    }

    private fun initPaint() {
        paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs from y 0 to the new height. Positions are used only when their count
        // equals the color count; otherwise null spaces the colors evenly, so three colors with
        // two positions fall back to stops at 0, 0.5 and 1.
        bounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
        // 线性渐变
        val shader = LinearGradient(
            0f,
            0f,
            0f,
            bounds?.bottom ?: 0f,
            colors,
            if (positions.size == colors.size) positions else null,
            Shader.TileMode.MIRROR
        )
        paint?.shader = shader
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bounds != null && paint != null) {
            // 绘制背景
            canvas.drawRect(bounds!!, paint!!)
        }
    }

    companion object {
        // 默认颜色和位置
        private val START_COLOR = Color.parseColor("#FF090909")
        private val END_COLOR = Color.parseColor("#00090909")
        /**
         * The defaults fade the same dark color from full alpha (FF) at the top to zero alpha (00)
         * at the bottom.
         */
        private val DEFAULT_COLORS = intArrayOf(START_COLOR, END_COLOR)
        private val DEFAULT_POSITIONS = floatArrayOf(0.0f, 1.0f)
    }
}
