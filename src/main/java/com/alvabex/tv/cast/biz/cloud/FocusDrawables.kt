/*
 * Top-level helper, named FocusDrawables for Java callers, that builds a StateListDrawable joining
 * a rounded copy of a bitmap for the focused state and a filled shape for the normal state via
 * addFocusNormalStates. corners is passed to both without dp conversion, and the shape gets it
 * truncated: 15.5 rounds the bitmap by 15.5 but the shape by 15.
 */
@file:JvmName("FocusDrawables")

package com.alvabex.tv.cast.biz.cloud

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication
import com.alvabex.tv.cast.biz.utils.addFocusNormalStates
import com.alvabex.tv.plugin.common.app.AbsPluginApplication

fun createFocusDrawable(
    corners: Float = 0F,
    fillColor: Int = ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.white_6),
    strokeColor: Int = ContextCompat.getColor(CastHostUtils.getHostApplication(), R.color.white_6),
    normalDrawable: Bitmap? = CastHostUtils.getFocusBitmap()
): StateListDrawable {
    val rectangleActivated = CastHostUtils.makeRoundDrawable(normalDrawable, corners)
    val rectangleNormal = CastHostUtils.makeShape(Color.TRANSPARENT, fillColor, corners.toInt())
    if (strokeColor != Color.TRANSPARENT) {
        val resources: Resources
        // The stroke width comes from the plugin's application resources when the cast plugin is
        // enabled, otherwise from AbsPluginApplication's.
        if (CastHostUtils.isCastPluginEnabled()) {
            resources = getApplication().resources
        } else {
            resources = AbsPluginApplication.getInst().resources
        }
        rectangleNormal.setStroke(
            resources.getDimension(R.dimen.default_stroke_width).toInt(),
            strokeColor
        )
    }
    val stateListDrawable = StateListDrawable()
    return addFocusNormalStates(stateListDrawable, rectangleActivated, rectangleNormal)
}
