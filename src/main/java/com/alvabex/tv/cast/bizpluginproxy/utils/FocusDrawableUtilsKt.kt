/*
 * Builds focus-aware background drawables for TV views. Each builder makes a default shape and a
 * focused shape, then joins them in a StateListDrawable through addFocusNormalStates or
 * addFocusedState. Resources and colours come from getResources and getApplication, so they follow
 * the cast or local application. The focus bitmap is decoded once and shared.
 */
@file:JvmName("FocusDrawableUtilsKt")

package com.alvabex.tv.cast.bizpluginproxy.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.support.v4.content.ContextCompat
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.biz.utils.CornerStyle
import com.alvabex.tv.cast.biz.widget.RoundDrawable

/**
 * Shared by every caller of getFocusBitmap.
 */
private var focusBitmap: Bitmap? = null

fun getFocusBitmap(): Bitmap? {
    // If the shared bitmap has been recycled, it is decoded again rather than returned.
    if (focusBitmap == null || focusBitmap!!.isRecycled) {
        focusBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.bg_focus_rectangle)
    }
    return focusBitmap
}

/**
 * 制作带圆角的selector的图片
 * @param radius 圆角
 * @param cornerStyle 类型
 * @param normalColor 正常下的颜色
 * @param strokeColor 正常下的边框
 * @param focusBmp 获取焦点使用的图片
 */
fun makeRoundedFocusSelector(radius: Float, cornerStyle: CornerStyle, normalColor: Int, strokeColor: Int, focusBmp: Bitmap?): StateListDrawable {
    val focusDrawable = RoundDrawable(focusBmp)
    focusDrawable.setCornerRadius(radius, cornerStyle)
    // The shape code is cornerStyle.style, and the radius is truncated to whole pixels.
    val normalDrawable = DrawableUtils.makeShape(cornerStyle.style, normalColor, radius.toInt())
    // A stroke is added only for a non-transparent colour. Its width comes from
    // default_stroke_width.
    if (strokeColor != Color.TRANSPARENT) {
        normalDrawable.setStroke(getResources().getDimension(R.dimen.default_stroke_width).toInt(), strokeColor)
    }

    // The focused entry goes in first so it matches while the view is focused. The empty-state
    // entry matches in every other state.
    return StateListDrawable().addFocusNormalStates(focusDrawable, normalDrawable)
}

/**
 * 制作带圆角的selector的图片
 * @param radius 圆角
 * @param cornerStyle 类型
 * @param normalColor 正常下的颜色
 * @param strokeColor 正常下的边框
 * @param focusStartColor 获取焦点的颜色-起点颜色
 * @param focusEndColor 获取焦点的颜色-终点颜色
 * @param orientation GradientDrawable.Orientation
 */
fun makeGradientFocusSelector(radius: Float, cornerStyle: CornerStyle, normalColor: Int, strokeColor: Int, focusStartColor: Int, focusEndColor: Int, orientation: GradientDrawable.Orientation): Drawable {

    // The normal shape always rounds all corners. Only the focused gradient follows cornerStyle.
    val normalDrawable = DrawableUtils.makeShape(CornerStyle.All.style, normalColor, radius.toInt())
    if (strokeColor != Color.TRANSPARENT) {
        normalDrawable.setStroke(getResources().getDimension(R.dimen.default_stroke_width).toInt(), strokeColor)
    }
    // Unlike the normal shape, the focused gradient takes its corners from cornerStyle.
    val focusDrawable = DrawableUtils.makeGradientRectShape(cornerStyle.style, focusStartColor, focusEndColor, radius.toInt(), orientation)

    return StateListDrawable().addFocusNormalStates(focusDrawable, normalDrawable)
}

/**
 * 制作播放控制区域正常状态下的Button样式
 */
@JvmOverloads
fun makePlayControlLayoutNormalButtonSelector(
        radius: Float = getResources().getDimension(R.dimen.item_cornor),
        normalColor: Int = ContextCompat.getColor(getApplication(), R.color.white_16),
        backgroundColor: Int = ContextCompat.getColor(getApplication(), R.color.white_12),
        strokeColor: Int = ContextCompat.getColor(getApplication(), R.color.white_12)): StateListDrawable {

    // Truncates toward zero, so 7.8f becomes 7.
    val radiusInt = radius.toInt()
    val normalDrawable = DrawableUtils.makeShape(GradientDrawable.RECTANGLE, normalColor, radiusInt)

    // With a transparent background there is no second drawable, and strokeColor is ignored.
    val focusAndPressedDrawable = if (backgroundColor != Color.TRANSPARENT) {
        val r = DrawableUtils.makeShape(GradientDrawable.RECTANGLE, backgroundColor, radiusInt)
        if (strokeColor != Color.TRANSPARENT) {
            r.setStroke(getResources().getDimension(R.dimen.default_stroke_width).toInt(), strokeColor)
        }
        r
    } else null

    // With no background, only a focused entry exists, so an unfocused view draws nothing.
    // Otherwise the focused state shows the normalColor shape, and every other state shows the
    // backgroundColor shape with its stroke.
    return if (focusAndPressedDrawable == null) StateListDrawable().addFocusedState(normalDrawable) else StateListDrawable().addFocusNormalStates(normalDrawable, focusAndPressedDrawable)
}

/**
 * Recomputed on each read, and true for API levels 17 and below.
 */
val isBelowApi18: Boolean
    get() = Build.VERSION.SDK_INT < 18
