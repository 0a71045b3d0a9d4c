/*
 * Supplies a focus-aware background drawable. A shared focus bitmap is decoded and cached, and
 * createBackground wraps it in a rounded drawable and pairs it with a plain rounded shape in a
 * FocusStateDrawable. TargetAppChecker.isTargetApp() decides both the corner radius and which
 * drawables are attached.
 */
package com.alvabex.tv.cast.biz.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v4.content.ContextCompat
import com.alvabex.tv.cast.R
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils
import com.alvabex.tv.cast.bizpluginproxy.utils.getApplication
import com.alvabex.tv.cast.biz.minwindow.FocusStateDrawable
import com.alvabex.tv.cast.biz.utils.ext.ResourceUtils as DimensionHelper
import com.alvabex.tv.plugin.common.app.AbsPluginApplication

/**
 * File-wide cache shared by every caller of getFocusBitmap.
 */
private var focusBitmap: Bitmap? = null

/**
 * 获取焦点位图
 */
fun getFocusBitmap(): Bitmap? {
    // Decodes again when nothing is cached or the cached bitmap was recycled, so a recycled bitmap
    // is replaced rather than returned.
    if (focusBitmap == null || focusBitmap?.isRecycled == true) {
        val application = CastHostUtils.getApplicationContext()
        focusBitmap =
            BitmapFactory.decodeResource(application?.resources, R.drawable.bg_focus_rectangle)
    }
    return focusBitmap
}

/**
 * 创建背景选择器
 */
fun createBackground(
    color: Int =
        if (CastHostUtils.isCastPluginEnabled()) {
            // The default colour is resolved only when the caller omits it, from the plugin or
            // host application depending on whether the cast plugin is enabled.
            ContextCompat.getColor(
                getApplication(),
                R.color.white_6
            )
        } else {
            ContextCompat.getColor(
                AbsPluginApplication.getInst(),
                R.color.white_6
            )
        }
): FocusStateDrawable {
    val drawableFocus =
        CastHostUtils.makeRoundDrawable(
            getFocusBitmap(),
            if (TargetAppChecker.isTargetApp())
                DimensionHelper.getDimension(R.dimen.ui_corner_radius_label_2dp)
            else DimensionHelper.getDimension(R.dimen.ui_corner_radius_normal)
        )
    val drawableNormal =
        CastHostUtils.makeShape(
            CornerStyle.Style0.style,
            color,
            if (TargetAppChecker.isTargetApp())
                DimensionHelper.getDimension(R.dimen.ui_corner_radius_label_2dp).toInt()
            else DimensionHelper.getDimension(R.dimen.ui_corner_radius_normal).toInt()
        )
    // For the target app the focus drawable is built but only the normal shape is attached, with
    // mode 2; otherwise both drawables are attached.
    return if (!TargetAppChecker.isTargetApp()) {
        FocusStateDrawable()
            .withDrawables(drawableFocus, drawableNormal)
    } else {
        FocusStateDrawable()
            .withNormalDrawable(drawableNormal)
            .withMode(2)
    }
}
