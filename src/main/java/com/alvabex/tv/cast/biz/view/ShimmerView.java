/*
 * A view that sweeps a bitmap diagonally across its padded content area, clipped to a rectangle or
 * a rounded rectangle. A ValueAnimator running from 0 to 1 drives progress: onAnimationUpdate
 * stores it and invalidates, and onDraw translates the bitmap by that fraction. restartAnimation
 * flags the duration as pending, so the next draw sets it from the content diagonal. Animation and
 * drawing happen only when enabled and on API 18 or later.
 */
package com.alvabex.tv.cast.biz.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import java.util.Arrays;

/**
 * 聚光灯扫光动画View
 */
public class ShimmerView extends View implements ValueAnimator.AnimatorUpdateListener {
    private ValueAnimator shimmerAnimator;//动画生成器
    private Drawable sourceDrawable;//扫光图
    private float progress; //0-1.0动画进度
    private Paint paint;
    private boolean enableAnim;//是否开启动画
    private boolean durationPending;
    /**
     * Counts updates between redraws; reset to 0 each time progress is applied.
     */
    private int frameCounter;
    /**
     * 圆角裁剪
     */
    private Path clipPath;
    /**
     * Eight values, an x and a y radius for each of the four corners, as Path.addRoundRect
     * expects.
     */
    private float[] cornerRadii;
    private int cornerRadius;
    private RectF clipRect;

    public ShimmerView(Context context) {
        super(context);
        shimmerAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        shimmerAnimator.addUpdateListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!canAnimate()){
            return;
        }
        // Only BitmapDrawable sources are drawn, because their bitmap is passed straight to
        // drawBitmap.
        if(!(sourceDrawable instanceof BitmapDrawable)){
            return;
        }
        // Nothing is drawn at exactly 0 or 1, so nothing shows before the first update or after
        // the last.
        if(!(progress>0&&progress<1.0f)){
            return;
        }

        canvas.save();
        // Once setCornerRadius has allocated all three, the clip is a rounded rectangle rebuilt
        // every frame from the current size and padding, even for radius 0.
        if (clipPath != null && cornerRadii != null && clipRect != null) {
            clipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            clipPath.reset();
            clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
            canvas.clipPath(clipPath);
        } else {
            canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
        }

        //按内容区对角线长度计算缩放比例
        int targetWidth = getWidth()-getPaddingLeft()-getPaddingRight();
        int targetHeight = getHeight()-getPaddingTop()-getPaddingBottom();
        //避免无用绘制
        if(targetWidth>0&&targetHeight>0){
            double distance = Math.sqrt(targetWidth * targetWidth + targetHeight * targetHeight);
            // Scale grows linearly with the content diagonal: a diagonal equal to sqrt(187200)
            // gives picScale 1, a 1200 ms sweep and a 2x canvas scale, while twice that diagonal
            // gives 2400 ms and 4x.
            float picScale =(float)(distance/Math.sqrt(187200.0));
            if(durationPending){
                shimmerAnimator.setDuration((long)(1200.0f * picScale));
                durationPending = false;
            }
            canvas.scale(picScale*2, picScale*2);
            // At progress 0 the bitmap sits fully before the content's leading edge. It travels
            // its own size plus the longer content side, and the other axis moves in proportion so
            // the path follows the diagonal; all offsets are in the scaled space.
            if(targetWidth>=targetHeight){
                //要算好方向位移和起始位移
                canvas.translate(-sourceDrawable.getIntrinsicWidth()+getPaddingLeft()+(progress*(sourceDrawable.getIntrinsicWidth()+targetWidth)),
                        -sourceDrawable.getIntrinsicHeight()/2-(sourceDrawable.getIntrinsicWidth()/2) * targetHeight / targetWidth+getPaddingTop() +  progress*(targetHeight+ sourceDrawable.getIntrinsicWidth()*targetHeight/targetWidth));
            }else{
                canvas.translate(-sourceDrawable.getIntrinsicWidth()/2-(sourceDrawable.getIntrinsicHeight()/2)*targetWidth/targetHeight+getPaddingLeft()+ progress*(targetWidth+ sourceDrawable.getIntrinsicHeight() * targetWidth / targetHeight),
                        -sourceDrawable.getIntrinsicHeight()+getPaddingTop()+(progress*(sourceDrawable.getIntrinsicHeight()+targetHeight)));
            }
            canvas.drawBitmap( ((BitmapDrawable) sourceDrawable).getBitmap(),0,0 ,paint);
        }
        canvas.restore();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Only every second animation update changes progress and redraws, which halves the number
        // of redraws. The final update is always applied.
        if (++frameCounter % 2 == 0 || animation.getAnimatedFraction() >= 1.0f) {
            progress = (Float) animation.getAnimatedValue();
            invalidate();
            frameCounter = 0;
        }
    }

    public void restartAnimation() {

        if(!canAnimate()){
            return;
        }

        // Cancelling before starting restarts the sweep from 0 even mid-run; durationPending makes
        // the next onDraw recompute the duration.
        shimmerAnimator.cancel();
        shimmerAnimator.start();
        durationPending = true;
    }

    public void stopAnimation() {
        if(!canAnimate()){
            return;
        }
        // end() jumps to the final value, and because the last update is always applied, progress
        // becomes 1 and onDraw stops drawing.
        shimmerAnimator.end();
    }

    public void setEnableAnim(boolean enableAnim) {
        this.enableAnim = enableAnim;
    }

    private boolean canAnimate() {
        return enableAnim && Build.VERSION.SDK_INT>=18;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        if (clipPath == null) {
            clipPath = new Path();
        }
        if (cornerRadii == null) {
            cornerRadii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        } else {
            Arrays.fill(cornerRadii, cornerRadius);
        }
        if (clipRect == null) {
            clipRect = new RectF();
        }
    }
}
