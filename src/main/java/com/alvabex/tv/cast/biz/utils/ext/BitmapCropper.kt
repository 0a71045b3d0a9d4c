/*
 * Scales a bitmap to the target size, keeping the aspect ratio by cutting away the overflowing
 * right or bottom edge.
 */
package com.alvabex.tv.cast.biz.utils.ext

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * 按照输入的目标宽高对图片进行裁剪
 */
fun Bitmap.crop(targetWidth: Int, targetHeight: Int): Bitmap {
    // 如果输入的宽高等于原始宽高，直接返回原始图片
    if (targetWidth == width && targetHeight == height) {
        return this
    }

    val matrix = Matrix()

    // 以目标宽高比进行裁剪
    val fitSourceWidth = height * targetWidth / targetHeight
    // For a 1920 by 1080 source and a 400 by 400 target, fitSourceWidth is 1080, so the left 1080
    // by 1080 from the top-left corner is scaled by 400/1080. The crop is not centred.
    if (fitSourceWidth <= width) {
        // 使用当前高度,对宽度进行裁剪
        val scaleW = (targetHeight.toFloat() / height.toFloat())
        matrix.postScale(scaleW, scaleW)
        return Bitmap.createBitmap(this, 0, 0, fitSourceWidth, height, matrix, false)
    }

    val fitSourceHeight = width * targetHeight / targetWidth
    if (fitSourceHeight <= height) {
        // 使用当前宽度,对高度进行裁剪
        val scaleY = (targetWidth.toFloat() / width.toFloat())
        matrix.postScale(scaleY, scaleY)
        return Bitmap.createBitmap(this, 0, 0, width, fitSourceHeight, matrix, false)
    }
    // Reached only when neither fitted size fits the source, and it stretches without keeping the
    // ratio.
    return Bitmap.createScaledBitmap(this, targetWidth, targetHeight, false)
}
