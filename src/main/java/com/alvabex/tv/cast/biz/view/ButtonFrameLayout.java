/*
 * A focusable container, derived from ShadowFrameLayout, that can scale up when it gains focus and
 * back down when it loses it. It strokes a rounded border around its content while focused, or
 * when drawBorderWithoutFocus is set, and can paint a shadow drawable beneath its children. The
 * constructor reads the styled attributes and hands them to applyStyle, which also derives the
 * border geometry. onSizeChanged then sizes the border rectangle and gradient shader, and onDraw
 * strokes the border. Key handling reuses the same zoomIn/zoomOut pair for press feedback. The two
 * cached ObjectAnimators both drive scaleX and scaleY, so each one cancels the other before it
 * starts.
 */
package com.alvabex.tv.cast.biz.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.animation.DecelerateInterpolator;

import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.biz.utils.BorderGradients;
import com.alvabex.tv.cast.biz.utils.CastState;
import com.alvabex.tv.cast.biz.utils.ShadowDrawableBuilder;
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags;
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;

/**
 * 可以添加view或widget的复合容器，可以做放大缩小动画，可以有不同状态的边框，可以有阴影
 */
public class ButtonFrameLayout extends ShadowFrameLayout {

    /**
     * Value of CastHostUtils.dp(1.0f); readAttributes uses it as the default gap width when the
     * attribute is absent.
     */
    public static final int  DEFAULT_STROKE_WIDTH=CastHostUtils.dp(1.0f);

    private ObjectAnimator zoomInAnimator;//获取焦点放大动画
    private ObjectAnimator zoomOutAnimator;//失去焦点缩小动画
    /**
     * When true, Enter or DPAD center shrinks the view on key down and restores it on key up.
     */
    private boolean showPressScaleAnim;
    private boolean ignoreAnim;//是否忽略缩放动画
    private boolean scaleOnVerticalKey;//长按上下按键也进行放大
    private boolean scaleOnHorizontalKey;//长按左右按键也进行放大
    private float zoomInScaleX;//放大动画x放大倍数
    private float zoomInScaleY;//放大动画y放大倍数
    private float zoomOutScaleX;//缩小动画x放大倍数
    private float zoomOutScaleY;//缩小动画y放大倍数
    private boolean useDefaultInterpolator;//放大/缩小动画是否使用默认差值器
    private TimeInterpolator zoomInInterpolator;
    private TimeInterpolator zoomOutInterpolator;

    private int borderColor;//动态设置的边框颜色
    private float strokeWidth=0;//边框宽度
    /**
     * onSizeChanged applies this custom gradient pair only when both values differ from -1;
     * setBorderColor resets both to -1.
     */
    private int gradientStartColor=-1;//动态设置的边框渐变起始色
    private int gradientEndColor=-1;//动态设置的边框渐变结束色
    protected float cornerRadius=0;
    private float gapWidth=0;//边框和内容区的间距
    private Paint borderPaint;//边框画笔
    /**
     * Holds the same outward offset on every side: gapWidth plus half the stroke. updateBorderRect
     * subtracts it from the left and top of the view bounds and adds it to the right and bottom.
     */
    protected final RectF strokeRect=new RectF();//边框基准区域
    protected final RectF borderRect=new RectF();//画边框区域
    private float paddingTop;//边框区域上下左右的内缩距离
    private float paddingBottom;
    private float paddingLeft;
    private float paddingRight;
    private boolean focused=false;//有无焦点
    protected int viewWidth;//view宽度
    protected int viewHeight;//view高度
    /**
     * Set on every real size change and cleared by updateShadow once it has processed that size.
     */
    protected boolean needShadowUpdate;//大小改变时是否需要更新阴影
    protected ShadowDrawableBuilder shadowHelper;
    protected Drawable shadowDrawable;
    protected boolean showShadow=false;//是否绘制阴影
    protected boolean shadowCreated=false;//为true时不再创建阴影drawable
    /**
     * When true, onFocusChanged leaves the scale untouched, so scaling happens only through
     * explicit zoomIn/zoomOut calls.
     */
    protected boolean showScaleAnimInOtherState=false;//获取焦点之外的状态下是否依然显示动画

    public void setShowPressScaleAni(boolean showPressScaleAnim) {
        this.showPressScaleAnim = showPressScaleAnim;
    }

    public ButtonFrameLayout(Context context){
        this(context,null);
    }

    public ButtonFrameLayout(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public ButtonFrameLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
        //读属性
        readAttributes(context,attrs);
    }

    /**
     * 读属性
     */
    private void readAttributes(Context context,AttributeSet attributeSet){
        // The indices passed to the getters below are positions within
        // R.styleable.ButtonFrameLayout. Each getter falls back to its default when the attribute
        // is absent, for example 1.1 for the zoom-in scale and 1.0 for the zoom-out scale.
        TypedArray typedArray=context.obtainStyledAttributes(attributeSet, R.styleable.ButtonFrameLayout);
        //缩放
        float outFcsScaleX=typedArray.getFloat(20,1.0f);//缩小动画x放大倍数
        float outFcsScaleY=typedArray.getFloat(21,1.0f);//缩小动画y放大倍数
        float inFcsScaleX=typedArray.getFloat(18,1.1f);//放大动画x放大倍数
        float inFcsScaleY=typedArray.getFloat(19,1.1f);//放大动画y放大倍数
        boolean ignoreAnim=typedArray.getBoolean(6,false);//是否忽略缩放动画
        boolean defaultInterpolator=typedArray.getBoolean(17,true);//放大/缩小动画是否使用默认差值器
        //边框
        float strokeWidth = typedArray.getDimension(2, 0);
        // The default of -1 means the default gradient is attached on the first size change
        // instead of a solid color.
        int borderColor = typedArray.getColor(1, -1);
        float roundRadius = typedArray.getDimension(4, 0f);
        float gapWidth= typedArray.getDimension(5, DEFAULT_STROKE_WIDTH);
        boolean showPressScaleAni=typedArray.getBoolean(15,true);
        boolean scaleOnHorizontalKey=typedArray.getBoolean(7,false);//长按左右按鍵也進行放大
        boolean scaleOnVerticalKey=typedArray.getBoolean(9,false);//长按上下按鍵也進行放大
        //留空属性
        float paddingTop=typedArray.getDimension(16, 0);//边框区域上下左右的内缩距离
        float paddingBottom=typedArray.getDimension(3,0);
        float paddingLeft=typedArray.getDimension(10, 0);
        float paddingRight=typedArray.getDimension(11, 0);
        // Recycled once every value has been copied into a local; applyStyle works only from those
        // locals.
        typedArray.recycle();
        applyStyle(outFcsScaleX,outFcsScaleY,inFcsScaleX,inFcsScaleY,ignoreAnim,defaultInterpolator,strokeWidth,borderColor
            ,roundRadius,gapWidth,showPressScaleAni,scaleOnHorizontalKey,scaleOnVerticalKey,paddingTop,paddingBottom,paddingLeft,paddingRight);
    }

    /**
     * 初始化动画参数、边框、画笔
     */
    public void applyStyle(float outFcsScaleX, float outFcsScaleY, float inFcsScaleX, float inFcsScaleY, boolean ignoreAnim
            , boolean defaultInterpolator, float strokeWidth, int borderColor, float roundRadius, float gapWidth
            , boolean showPressScaleAni, boolean scaleOnHorizontalKey, boolean scaleOnVerticalKey
    ,float paddingTop,float paddingBottom,float paddingLeft,float paddingRight){
        this.zoomOutScaleX=outFcsScaleX;
        this.zoomOutScaleY=outFcsScaleY;
        this.zoomInScaleX=inFcsScaleX;
        this.zoomInScaleY=inFcsScaleY;
        //缩放动画相关属性
        this.ignoreAnim=ignoreAnim;
        this.useDefaultInterpolator=defaultInterpolator;
        //边框属性
        this.strokeWidth =strokeWidth;
        this.borderColor= borderColor;
        this.cornerRadius=roundRadius;
        this.gapWidth=gapWidth;
        this.showPressScaleAnim=showPressScaleAni;
        this.scaleOnHorizontalKey=scaleOnHorizontalKey;
        this.scaleOnVerticalKey=scaleOnVerticalKey;
        //设置留空
        this.paddingTop=paddingTop;
        this.paddingBottom=paddingBottom;
        this.paddingLeft=paddingLeft;
        this.paddingRight=paddingRight;
        //边框基准区域
        float borderOffset = gapWidth + strokeWidth * 0.5f;
        strokeRect.set(borderOffset, borderOffset, borderOffset, borderOffset);
        // A non-zero radius grows by half the stroke so the curve follows the stroke centre:
        // radius 8 with stroke 4 becomes 10, while 0 stays square.
        cornerRadius=cornerRadius+(cornerRadius==0?0:strokeWidth*0.5f);
        //画笔
        borderPaint=new Paint();
        borderPaint.setAntiAlias(true);
        // Only an explicit color is set here. With -1 the paint keeps its own color, and the
        // gradient shader is attached later in onSizeChanged, once the size is known.
        if(this.borderColor!=-1){
            //如果动态有设置边框颜色则为指定颜色
            borderPaint.setColor(this.borderColor);
        }
        borderPaint.setStrokeWidth(this.strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Clickable and focusable in touch mode, so the view can take focus and receive key and
        // click events.
        setClickable(true);
        setFocusableInTouchMode(true);
        // Without the default interpolators both fields stay null and the animators keep their own
        // default interpolator.
        if(useDefaultInterpolator){
            zoomInInterpolator=new DecelerateInterpolator(1.5f);
            zoomOutInterpolator=new DecelerateInterpolator(1.5f);
        }
        if(Build.VERSION.SDK_INT<18){
            //低版本系统不播放缩放动画
            this.ignoreAnim=true;
        }
    }

    /**
     * 动态设置边框颜色
     * @param color （-1内置默认渐变色，-2vip渐变色，其他特殊色）
     */
    public void setBorderColor(int color){
        // The color is set first, then a shader is installed or cleared. -1 and -2 select a
        // gradient sized to the current viewWidth/viewHeight, and any other value draws solid.
        // Before the first layout those sizes are 0, and onSizeChanged rebuilds the gradient
        // later.
        borderPaint.setColor(color);
        this.borderColor=color;
        // Clearing the custom gradient pair makes onSizeChanged honour this color on later
        // resizes.
        gradientStartColor=-1;
        gradientEndColor=-1;
        if(this.borderColor==-1){
            BorderGradients.applyDefaultBorderGradient(borderPaint,viewWidth,0,0,viewHeight);
        } else if(this.borderColor==-2){
            BorderGradients.applyVipBorderGradient(borderPaint,viewWidth,0,0,viewHeight);
        } else{
            //清空渐变
            borderPaint.setShader(null);
        }
        invalidate();
    }

    /**
     * 动态设置边框宽度
     * @param width 像素
     */
    public void setBorderWidth(int width){
        float oldStrokeWidth=strokeWidth;
        this.strokeWidth=width;
        borderPaint.setStrokeWidth(strokeWidth);
        float borderOffset = gapWidth + strokeWidth * 0.5f;
        strokeRect.set(borderOffset, borderOffset, borderOffset, borderOffset);
        // The radius moves by half the change in stroke width, so it stays on the stroke centre:
        // changing the stroke from 4 to 6 turns radius 10 into 11, and a zero radius stays zero.
        cornerRadius=cornerRadius+(cornerRadius==0?0:(strokeWidth-oldStrokeWidth)*0.5f);
        // strokeRect has just changed, so borderRect is recomputed here; otherwise the old offsets
        // would remain until the next size change.
        updateBorderRect();
        invalidate();
    }

    /**
     * 设置边框与内容间距
     * @param value 像素
     */
    public void setGapWidth(float value){
        this.gapWidth=value;
        // Uses the same offset rule as applyStyle; the corner radius depends only on the stroke,
        // so it is left as is.
        float borderOffset = gapWidth + strokeWidth * 0.5f;
        strokeRect.set(borderOffset, borderOffset, borderOffset, borderOffset);
        updateBorderRect();
        invalidate();
    }

    public float getGapWidth() {
        return gapWidth;
    }

    /**
     * 动态设置圆角尺寸
     * @param value
     */
    public void setRoundRadius(int value){
        // Half the current stroke is always added, so setRoundRadius(0) with a 4-pixel stroke
        // gives radius 2; borderRect is unaffected, so only a redraw is requested.
        this.cornerRadius=value+strokeWidth*0.5f;
        invalidate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //按下按钮时是否缩小
        if (showPressScaleAnim && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode==KeyEvent.KEYCODE_ENTER)){
            // The Busy state selects the short 150 ms shrink.
            zoomOut(CastState.Busy.INSTANCE);
        }

        // Always delegates to super afterwards, so normal click handling is kept; the zoom is only
        // visual.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (showPressScaleAnim && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode==KeyEvent.KEYCODE_ENTER)){
            // Restores the zoomed-in size on release, using the 150 ms Busy duration.
            zoomIn(CastState.Busy.INSTANCE);
        }

        // An arrow key released after a long press also zooms in, provided zooming is enabled for
        // that axis.
        if (isArrowLongPress(keyCode)) {
            zoomIn(CastState.Busy.INSTANCE);
        }

        return super.onKeyUp(keyCode, event);
    }

    private boolean isArrowLongPress(int keyCode) {
        // Only DPAD up/down with scaleOnVerticalKey, or left/right with scaleOnHorizontalKey,
        // qualify; CastHostUtils.isLongPress then decides for that key code.
        if ((scaleOnVerticalKey && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP))
                || (scaleOnHorizontalKey && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))) {

            return CastHostUtils.isLongPress(keyCode);
        }
        return false;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect){
        super.onFocusChanged(gainFocus,direction,previouslyFocusedRect);
        // Mirrors the latest focus change; onDraw uses it to decide whether to draw the border.
        focused=gainFocus;
        if (focused) {
            //这里准备阴影框，绘制阴影的是draw方法
            updateShadow();
        }
        // Requests a redraw so the border appears or disappears together with focus.
        postInvalidate();
        if(!ignoreAnim){
            // Focus scaling runs only when animation is enabled and not handed over to other
            // states; the Idle state selects 300 ms for zoom in and 200 ms for zoom out.
            if(!showScaleAnimInOtherState){
                if(focused){
                    zoomIn(CastState.Idle.INSTANCE);
                }else{
                    zoomOut(CastState.Idle.INSTANCE);
                }
            }
        }
    }

    private ObjectAnimator getZoomInAnimator(){
        if(zoomInAnimator==null){
            // Built once on first use with the zoom-in scales current at that moment; later
            // applyStyle calls do not rebuild this cached animator.
            zoomInAnimator=ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleY",zoomInScaleY),
                    PropertyValuesHolder.ofFloat("scaleX",zoomInScaleX));
            if(zoomInInterpolator!=null){
                zoomInAnimator.setInterpolator(zoomInInterpolator);
            }
        }
        return zoomInAnimator;
    }

    private ObjectAnimator getZoomOutAnimator(){
        if(zoomOutAnimator==null){
            // Built once, like the zoom-in animator, with the zoom-out scales current at first
            // use.
            zoomOutAnimator=ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("scaleY",zoomOutScaleY),
                    PropertyValuesHolder.ofFloat("scaleX",zoomOutScaleX));
            if(zoomOutInterpolator!=null){
                zoomOutAnimator.setInterpolator(zoomOutInterpolator);
            }
        }
        return zoomOutAnimator;
    }

    /**
     * 放大View
     */
    public void zoomIn(CastState state) {

        if (ignoreAnim) {
            return;
        }

        // A running zoom-in is left to finish rather than restarted.
        if (zoomInAnimator != null && zoomInAnimator.isRunning()) {
            return;
        }

        // The opposite animator is cancelled so the two never drive the scale at once. Each
        // animator has only an end value, so the new one starts from wherever the cancelled one
        // stopped.
        if (zoomOutAnimator != null && zoomOutAnimator.isRunning()) {
            zoomOutAnimator.cancel();
        }

        // Exact float comparison: if the view already sits at the target scale, no animation
        // starts.
        if (getScaleX() == zoomInScaleX && getScaleY() == zoomInScaleY) {
            return;
        }

        ObjectAnimator animator=getZoomInAnimator();
        // The interpolator is reapplied on each start; when it is null, the animator keeps the one
        // it already has.
        if(zoomInInterpolator!=null){
            animator.setInterpolator(zoomInInterpolator);
        }

        // Idle, used for focus changes, gets 300 ms; any other state, such as the Busy key
        // presses, gets 150 ms.
        if(state instanceof CastState.Idle) {
            animator.setDuration(300);
        }else{
            animator.setDuration(150);
        }

        animator.start();
    }

    /**
     * 缩小View
     */
    public void zoomOut(CastState state) {
        if(ignoreAnim){
            return;
        }
        // Mirrors zoomIn: a running zoom-out is not restarted, a running zoom-in is cancelled, and
        // nothing starts when the view is already at the zoom-out scale.
        if (zoomOutAnimator != null && zoomOutAnimator.isRunning()) {
            return;
        }

        if (zoomInAnimator != null && zoomInAnimator.isRunning()) {
            zoomInAnimator.cancel();
        }

        if (getScaleX() == zoomOutScaleX && getScaleY() == zoomOutScaleY) {
            return;
        }

        ObjectAnimator animator = getZoomOutAnimator();

        if(zoomOutInterpolator!=null){
            animator.setInterpolator(zoomOutInterpolator);
        }

        // Idle gets 200 ms; any other state gets 150 ms.
        if(state instanceof CastState.Idle){
            animator.setDuration(200);
        }else{
            animator.setDuration(150);
        }

        animator.start();
    }

    public void setIgnoreAni(boolean ignore){
        // Takes effect on the next zoomIn/zoomOut call; an animation already running is not
        // stopped.
        this.ignoreAnim=ignore;
    }

    public void setUseDefaultInterpolator(boolean defaultInterpolator){
        // Only changes the flag; applyStyle is where the interpolators are created from it.
        useDefaultInterpolator=defaultInterpolator;
    }

    @Override
    public void draw(Canvas canvas){
        //绘制阴影后会绘制子view，所以要把drawShadow放在super.draw之前
        drawShadow(canvas);
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The border is drawn only while focused or when drawBorderWithoutFocus is set.
        if(focused||drawBorderWithoutFocus){
            drawBorder(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Nothing is recomputed when neither dimension changed.
        if (w!=oldw||h!=oldh) {
            // Marks the shadow stale; onFocusChanged calls updateShadow on the next focus gain,
            // which rebuilds it.
            needShadowUpdate=true;
            viewWidth=w;
            viewHeight=h;
            //边框
            updateBorderRect();
            // Shaders use view coordinates, so each size change rebuilds them. The custom pair
            // runs from bottom-left (0,h) to top-right (w,0); otherwise -1 and -2 choose the
            // BorderGradients presets, and solid colors keep no shader.
            if(gradientStartColor!=-1&&gradientEndColor!=-1){
                borderPaint.setShader(new LinearGradient(0, viewHeight, viewWidth, 0,
                        gradientStartColor, gradientEndColor, Shader.TileMode.CLAMP));
            }else if(borderColor==-1){
                BorderGradients.applyDefaultBorderGradient(borderPaint,viewWidth,0,0,viewHeight);
            }else if(borderColor==-2){
                BorderGradients.applyVipBorderGradient(borderPaint,viewWidth,0,0,viewHeight);
            }
        }
    }

    public void updateBorderRect(){
        // Expands the view bounds by strokeRect's offsets, then pulls each side in by its padding;
        // for example, offset 3 with paddingTop 5 puts the top edge at 2.
        borderRect.set(-strokeRect.left+paddingLeft, -strokeRect.top+paddingTop, viewWidth + strokeRect.right-paddingRight,
            viewHeight + strokeRect.bottom-paddingBottom);
    }

    private void drawBorder(Canvas canvas){
        // 边框
        if (strokeWidth > 0) {
            canvas.save();
            canvas.drawRoundRect(borderRect, cornerRadius,cornerRadius, borderPaint);
            canvas.restore();
        }
    }

    /**
     * 更新阴影bitmap的大小
     */
    public void updateShadow(){
        if(showShadow){
            // The shadow is rebuilt only when shadows are on for this view, the size has changed
            // since the last build, and CastFeatureFlags allows shadows. Clearing the flag limits
            // the work to once per size.
            if(needShadowUpdate && CastFeatureFlags.INSTANCE.isEnableShadow()){
                needShadowUpdate=false;
                if(shadowHelper==null){
                    shadowHelper=new ShadowDrawableBuilder();
                }
                // When shadowCreated is true, the existing drawable is kept and no new one is
                // made, although the stale flag is still cleared above.
                if(!shadowCreated){
                    shadowDrawable=shadowHelper.getDrawable(viewWidth,viewHeight,cornerRadius,0);
                }
            }
        }
    }

    /**
     * 绘制阴影
     * @param canvas
     */
    public void drawShadow(Canvas canvas){
        if(showShadow){
            // Uses hasFocus(), which is also true while a child holds focus, unlike the focused
            // field used for the border.
            if(hasFocus()&&shadowDrawable!=null && CastFeatureFlags.INSTANCE.isEnableShadow()){
                clipToParent();
                shadowDrawable.draw(canvas);
            }
        }
    }

    public void setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
    }

    public void setShowScaleAnimInOtherState(boolean showScaleAnimInOtherState) {
        this.showScaleAnimInOtherState = showScaleAnimInOtherState;
    }
}
