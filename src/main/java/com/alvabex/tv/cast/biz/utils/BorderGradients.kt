/*
 * Builds a linear-gradient shader for border drawing and sets it on a caller's Paint, in a default
 * and a VIP variant. Colours and stop positions come from integer-array resources, read through
 * getApplication() when the cast plugin is enabled and through AbsPluginApplication.getInst()
 * otherwise.
 */
@file:JvmName("BorderGradients")

package com.alvabex.tv.cast.biz.utils

import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication
import com.alvabex.tv.plugin.common.app.AbsPluginApplication

/**
 * Replaces any shader already on paint. The gradient runs from (start, top) to (end, bottom), and
 * CLAMP repeats the end colours beyond that line.
 */
fun applyDefaultBorderGradient(
    paint: Paint,
    start: Float,
    top: Float,
    end: Float,
    bottom: Float
) {
    val gradientColors = if (CastHostUtils.isCastPluginEnabled()) {
        getApplication().resources.getIntArray(R.array.default_border_color)
    } else {
        AbsPluginApplication.getInst().resources.getIntArray(R.array.default_border_color)
    }

    // Stored positions are scaled by 10000, so an entry of 2500 becomes the stop 0.25. This array
    // must have as many entries as the colour array, or the LinearGradient constructor throws.
    val locations = if (CastHostUtils.isCastPluginEnabled()) {
        getApplication().resources.getIntArray(R.array.default_border_color_position)
            .map { it / 10000.0f }
            .toFloatArray()
    } else {
        AbsPluginApplication.getInst().resources.getIntArray(R.array.default_border_color_position)
            .map { it / 10000.0f }
            .toFloatArray()
    }

    paint.shader = LinearGradient(
        start,
        top,
        end,
        bottom,
        gradientColors,
        locations,
        Shader.TileMode.CLAMP
    )
}

fun applyVipBorderGradient(
    paint: Paint,
    start: Float,
    top: Float,
    end: Float,
    bottom: Float
) {
    val gradientColors = if (CastHostUtils.isCastPluginEnabled()) {
        getApplication().resources.getIntArray(R.array.vip_border_color)
    } else {
        AbsPluginApplication.getInst().resources.getIntArray(R.array.vip_border_color)
    }

    // VIP positions use a scale of 100 rather than 10000, so an entry of 25 gives the stop 0.25.
    val locations = if (CastHostUtils.isCastPluginEnabled()) {
        getApplication().resources.getIntArray(R.array.vip_border_color_position)
            .map { it / 100.0f }
            .toFloatArray()
    } else {
        AbsPluginApplication.getInst().resources.getIntArray(R.array.vip_border_color_position)
            .map { it / 100.0f }
            .toFloatArray()
    }

    paint.shader = LinearGradient(
        start,
        top,
        end,
        bottom,
        gradientColors,
        locations,
        Shader.TileMode.CLAMP
    )
}
