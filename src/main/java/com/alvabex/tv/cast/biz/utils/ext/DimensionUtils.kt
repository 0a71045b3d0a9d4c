/*
 * Converts dp to px using the global context's display density, with Float and Int results and an
 * object wrapper for callers.
 */
package com.alvabex.tv.cast.biz.utils.ext

import android.content.Context
import android.util.DisplayMetrics

import com.bytedance.ott.common.utils.extension.getGlobalContext

/**
 * 将dp转换成px 返回float数据
 */
fun toPx(dpValue: Int): Float {
    return toPx(dpValue.toFloat())
}

/**
 * 将dp转换成px 返回int类型数据
 */
fun toPxInt(dpValue: Int): Int {
    return toPx(dpValue).toInt()
}

fun toPx(dpValue: Float): Float {
    // The added 0.5 makes toPxInt's truncation round to nearest: at density 1.5, 5 dp gives 8.0,
    // so 8.
    return (0.5f + density() * dpValue)
}

private fun appContext(): Context? {
    return getGlobalContext()
}

private fun density(): Float {
    // Without a context the density is Float.MIN_VALUE, so every result is about 0.5 and toPxInt
    // returns 0.
    return displayMetrics()?.density ?: Float.MIN_VALUE
}

private fun displayMetrics(): DisplayMetrics? {
    return appContext()?.resources?.displayMetrics
}

// Called as DimensionUtils.dpToPx(Int|Float), both giving Float.
object DimensionUtils {
    fun dpToPx(dpValue: Int): Float = toPx(dpValue)
    fun dpToPx(dpValue: Float): Float = toPx(dpValue)
}
