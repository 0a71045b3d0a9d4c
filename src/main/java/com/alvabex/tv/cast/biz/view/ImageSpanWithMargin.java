/*
 * An image span that reserves extra horizontal space around its bitmap and centres the image
 * vertically on the text's ascent-to-descent band; scaleBitmap is a static helper for resizing
 * bitmaps.
 */
package com.alvabex.tv.cast.biz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 在文字行中，加一个marigin可以调节图片的位置
 */
public class ImageSpanWithMargin extends ImageSpan {

    private int marginLeft = 0;
    private int marginRight = 0;

    public ImageSpanWithMargin(Context context, Bitmap drawable, int marginLeft, int marginRight) {
        super(context, drawable);
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
        float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Midpoint of the ascent and descent lines minus half the drawable's bottom bound.
        // Example: baseline 40, ascent -30 and descent 8 give (48+10)/2 = 29, so a 20-pixel-high
        // drawable is drawn from 19 to 39.
        int transY = ((y + fontMetricsInt.descent + y + fontMetricsInt.ascent) / 2 - b.getBounds().bottom / 2); //算出居中显示的y坐标
        // Only the left margin shifts the image; the right margin is space reserved after it by
        // getSize.
        float tx = x + marginLeft;
        canvas.save();
        canvas.translate(tx, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
           int start, int end, Paint.FontMetricsInt fm) {
        return marginLeft + super.getSize(paint, text, start, end, fm) + marginRight;
    }

    /**
     * 缩放Bitmap
     * @param origin
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // Scale factors are ratios of new size to old size: 100x50 to 40x40 gives 0.4 and 0.8; the
        // true flag passed to createBitmap requests filtering.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();

        matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }
}
