/*
 * Focusable container built on ScaleFocusLayout that paints, around its children, a focus border,
 * an optional shadow drawable and an optional label background. Size changes cache the width and
 * height, rebuild the border frame rectangle and regenerate the size-dependent border shader.
 * draw() paints the label background and then the shadow before the normal pass, and onDraw() adds
 * the border over the view's own content. Before painting outside its bounds, clipParent() turns
 * off the parent's child clipping, using a bound scaled by maximumScale and clipped to the content
 * view. When TargetAppChecker.isTargetApp() is true, border and background painting go to
 * BorderPainter and LabelPainter instead of mBorderPaint.
 */
package com.alvabex.tv.cast.biz.view;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.biz.minwindow.MwBackgroundView;
import com.alvabex.tv.cast.biz.selector.drawing.BorderPainter;
import com.alvabex.tv.cast.biz.selector.drawing.LabelPainter;
import com.alvabex.tv.cast.biz.utils.BorderGradients;
import com.alvabex.tv.cast.biz.utils.ShadowDrawableBuilder;
import com.alvabex.tv.cast.biz.utils.TargetAppChecker;
import com.alvabex.tv.cast.biz.utils.ext.ResourceUtils;

public class ShadowRelativeLayout extends ScaleFocusLayout implements MwBackgroundView {

    /**
     * Sentinels for mBorderColor: -1 selects the default gradient shader, -2 the VIP gradient, and
     * any other value is a solid color; -1 is also 0xFFFFFFFF, so opaque white is read as the
     * default gradient.
     */
    public static final int BORDER_COLOR_DEFAULT = -1;
    public static final int BORDER_COLOR_VIP = -2;
    /**
     * Border rectangle in this view's coordinates; it reaches outside the view by the padding in
     * mPaddingRectF and is pulled inward by the four offsets.
     */
    protected final RectF mFrameRectF = new RectF();
    protected final RectF mPaddingRectF = new RectF();
    /**
     * Scratch copy of mFrameRectF used by each border draw, so per-draw insets never change the
     * stored frame.
     */
    protected final RectF mTempRectF = new RectF();
    /**
     * Factor by which painted content may exceed the view; getDrawBound() uses it to size the area
     * that clipParent() checks and that invalidate() dirties on older platforms.
     */
    protected float maximumScale = 1.05f;
    protected Drawable ninePatch = null;
    protected Drawable mShaDowDrawable;
    protected ShadowDrawableBuilder mShadowHelper;
    public boolean isIgnoreStateFocus;
    protected boolean isIgnoreStateActivated;
    private boolean mForceInvalidateWhenNeedUnion;
    protected int mbgStyle;
    /**
     * 是否需要重新生成mShaDowDrawable
     */
    private boolean mNeedInitShadow;
    /**
     * Reused buffer that receives the nine-patch padding in getDrawBound() and drawNinePatch().
     */
    private final Rect paddingRect = new Rect();
    /**
     * caniclip controls only whether clipParent() turns off the parent's clipChildren;
     * autoDisableClipping turns clipParent() off entirely; attached records that clipParent() has
     * finished and is reset on detach.
     */
    private boolean caniclip = true;
    private boolean autoDisableClipping = true;
    private boolean attached = false;
    private int mBorderColor = BORDER_COLOR_DEFAULT;
    /**
     * When both start and end colors differ from -1, a two-color linear gradient replaces whatever
     * mBorderColor selects.
     */
    private int mBorderStartColor = BORDER_COLOR_DEFAULT;
    private int mBorderEndColor = BORDER_COLOR_DEFAULT;
    /**
     * The stroke is centered on mFrameRectF, so half of this width lies outside it; padding and
     * radius add that half.
     */
    private float mBorderWidth = ResourceUtils.getDimension(R.dimen.ui_border_width_normal);
    protected float mRoundRadius = ResourceUtils.getDimension(TargetAppChecker.isTargetApp()
            ? R.dimen.ui_corner_radius_label_2dp : R.dimen.ui_corner_radius_normal_border);
    protected float mBgRadius = ResourceUtils.getDimension(TargetAppChecker.isTargetApp()
            ? R.dimen.ui_corner_radius_label_2dp : R.dimen.ui_corner_radius_normal); //label背景圆角大小
    private Paint mBorderPaint;

    // 是否首次设置BorderWidth
    private boolean isFirstTimeSetBorderWidth = true;
    private float mBgGapWidth = ResourceUtils.getDimension(R.dimen.ui_corner_radius_label_4dp);//label背景padding大小
    private boolean mEnableShadowRadius;
    public boolean isNeedGrey = false;
    private boolean mSyncBorderAlpha = false;
    protected float mGapWidth = ResourceUtils.getDimension(R.dimen.ui_border_gap_normal);
    public boolean mIgnoreSelectDrawBorder = false;
    private boolean isNeedIgnoreState = false;
    protected boolean mShowShadow = false;
    public boolean mDrawBorderWithGap = false;
    // 边框右边向左收缩的像素
    public int mDrawBoarderGap = 0;
    /** 边框四周向内收缩的像素*/
    public int mFourDirectionDrawBorderGap = 0;

    private boolean isVip = false;

    // 缓存数据
    private int mWidth;
    private int mHeight;

    private LabelPainter mwBgHelper;
    private BorderPainter mwBorderHelper;

    private float mTopOffset; // 顶部偏移量
    private float mBottomOffset; // 底部偏移量
    private float mLeftOffset; // 左边偏移量
    private float mRightOffset; // 右边偏移量

    /**
     * Each constructor runs init() after the super constructor, so the fields above already hold
     * their resource defaults when attributes are read.
     */
    public ShadowRelativeLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    /**
     * Reads the styleable attributes by literal index, then derives the padding and radius from
     * the final gap and border width, so those two must be read first; painters exist only for the
     * target app and stay null otherwise, which is why every later use checks for null.
     */
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setWillNotDraw(false);
        // 以下数字为R.styleable.ShadowRelativeLayout中的属性索引
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ShadowRelativeLayout, defStyleAttr, defStyleRes);
        ninePatch = (typedArray.getDrawable(15));
        maximumScale = (typedArray.getFloat(14,
                1.05f));
        autoDisableClipping = (typedArray.getBoolean(
                0, true));
        caniclip = typedArray.getBoolean(6, true);

        mBorderColor = typedArray.getColor(
                3,
                mBorderColor);
        mRoundRadius = typedArray.getDimension(
                7,
                mRoundRadius);
        mBgRadius = typedArray.getDimension(
                1,
                mBgRadius);
        mbgStyle = typedArray.getInt(2, 0);
        mSyncBorderAlpha = typedArray.getBoolean(
                17,
                false);
        mBorderWidth = typedArray.getDimension(
                4,
                mBorderWidth);
        mGapWidth = typedArray.getDimension(
                10, mGapWidth);
        mTopOffset = typedArray.getDimension(18, 0);
        mBottomOffset = typedArray.getDimension(5, 0);
        mLeftOffset = typedArray.getDimension(13, 0);
        mRightOffset = typedArray.getDimension(16, 0);
        isIgnoreStateActivated = typedArray.getBoolean(11, false);
        isIgnoreStateFocus = typedArray.getBoolean(12, false);
        mEnableShadowRadius = typedArray.getBoolean(9, false);

        typedArray.recycle();
        // On platforms below JELLY_BEAN_MR2 the scale animation is switched off, and invalidate()
        // dirties the enlarged draw bound instead.
        if (needUnion()) {
            setShowScaleAni(false);
        }
        // Example: gap 4 and border width 2 give a padding of 4 + 1 = 5 on every side.
        float padding = mGapWidth + (mBorderWidth * 0.5f);
        mPaddingRectF.set(padding, padding, padding, padding);
        // A zero radius stays zero so square corners stay square; otherwise, e.g. radius 8 with
        // width 2 becomes 9, keeping the outer stroke edge rounded.
        mRoundRadius = mRoundRadius + (mRoundRadius == 0f ? 0f : mBorderWidth * 0.5f);

        if (TargetAppChecker.isTargetApp()) {
            mwBgHelper = new LabelPainter()
                    .setGapWidth(mBgGapWidth)
                    .setStyle(mbgStyle)
                    .setVip(isVip)
                    .setNeedGrey(isNeedGrey)
                    .setRadius(mBgRadius);
            mwBorderHelper = new BorderPainter().setRadius(mRoundRadius).setVip(isVip).setNeedGrey(isNeedGrey).setBorderWidth(mBorderWidth);
        }
        initPaint();
    }

    /**
     * Only a solid color is applied here; for the -1 and -2 sentinels the paint keeps its default
     * color until a gradient shader is installed on size change or by setBorderColor().
     */
    private void initPaint() {
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        if (mBorderColor != BORDER_COLOR_DEFAULT) {
            mBorderPaint.setColor(mBorderColor);
        }
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Clears the two-color pair so onSizeChanged() falls back to mBorderColor; the gradients are
     * sized from cached mWidth and mHeight, which are 0 before the first layout and are reapplied
     * in onSizeChanged(). isVip changes only for the two sentinels.
     */
    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        mBorderColor = color;
        mBorderStartColor = BORDER_COLOR_DEFAULT;
        mBorderEndColor = BORDER_COLOR_DEFAULT;
        if (mBorderColor == BORDER_COLOR_DEFAULT) {
            isVip = false;
            BorderGradients.applyDefaultBorderGradient(mBorderPaint, mWidth, 0, 0, mHeight);
        } else if (mBorderColor == BORDER_COLOR_VIP) {
            BorderGradients.applyVipBorderGradient(mBorderPaint, mWidth, 0, 0, mHeight);
            isVip = true;
        } else {
            mBorderPaint.setShader(null);
        }
        invalidate();
    }

    /**
     * The gradient runs from the bottom-left corner (0, mHeight) to the top-right (mWidth, 0);
     * before the view has a size, only the colors are stored and onSizeChanged() builds the
     * shader.
     */
    public void setBorderColor(int mBorderStartColor, int mBorderEndColor){
        mBorderColor = BORDER_COLOR_DEFAULT;
        this.mBorderStartColor = mBorderStartColor;
        this.mBorderEndColor = mBorderEndColor;
        if(mWidth > 0 && mHeight > 0){
            mBorderPaint.setShader(new LinearGradient(0, mHeight, mWidth,0, mBorderStartColor, mBorderEndColor, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Unlike init(), half the border width is always added, so setRoundRadius(0) with width 2
     * gives a radius of 1.
     */
    public void setRoundRadius(int pixel) {
        mRoundRadius = pixel + ((mBorderWidth * 0.5f));
        invalidate();
    }

    /**
     * An equal width returns early; on a shrink after the first call, the old half-width is
     * removed before the new one is added. Example: radius 9 with width 2, setBorderWidth(4) on
     * the first call gives 9 + 2 = 11; a later setBorderWidth(2) gives 11 - 2 = 9, then 9 + 1 =
     * 10.
     */
    public void setBorderWidth(int pixel) {
        if (pixel == mBorderWidth) {
            return;
        }
        if (pixel < mBorderWidth && !isFirstTimeSetBorderWidth) {
            mRoundRadius = mRoundRadius - (mBorderWidth * 0.5f);
        }
        mBorderWidth = pixel;
        mBorderPaint.setStrokeWidth(mBorderWidth);
        float padding = mGapWidth + (mBorderWidth * 0.5f);
        mPaddingRectF.set(padding, padding, padding, padding);
        mRoundRadius = mRoundRadius + (mRoundRadius == 0f ? 0f : mBorderWidth * 0.5f);
        initFrameRectF();
        isFirstTimeSetBorderWidth = false;
        invalidate();
    }

    /**
     * Only the padding is updated; mFrameRectF keeps its old extent until initFrameRectF() runs
     * again on a size or border width change.
     */
    public void setGap(float pixel) {
        mGapWidth = pixel;
        float padding = mGapWidth + (mBorderWidth * 0.5f);
        mPaddingRectF.set(padding, padding, padding, padding);
    }

    public float getGapWidth(){
        return mGapWidth;
    }

    /**
     * Example: a 200x100 view with padding 5 and no offsets gives (-5, -5, 205, 105); a top offset
     * of 3 would move the top edge to -2.
     */
    public void initFrameRectF() {
        mFrameRectF.set(-mPaddingRectF.left + mLeftOffset, -mPaddingRectF.top + mTopOffset, mWidth + mPaddingRectF.right - mRightOffset, mHeight + mPaddingRectF.bottom - mBottomOffset);
        if (mwBorderHelper != null) {
            mwBorderHelper.setBorderWidth(mBorderWidth)
                    .setRadius(mRoundRadius)
                    .setFrameRect(mFrameRectF);
        }
    }

    /**
     * Work is done only when the size really changes: the shadow is marked for rebuild, the label
     * background covers the view, and for non-target apps the border shader is rebuilt because
     * both gradients depend on size. The two-color pair takes priority over the sentinels, and a
     * solid color keeps no shader.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if ((w != oldw) || h != oldh) {
            mNeedInitShadow = true;
            mWidth = w;
            mHeight = h;
            if (mwBgHelper != null) {
                mwBgHelper.setRect(new RectF(0, 0, mWidth, mHeight));
            }
            initFrameRectF();
            if(!TargetAppChecker.isTargetApp()){
                if(mBorderStartColor != BORDER_COLOR_DEFAULT && mBorderEndColor != BORDER_COLOR_DEFAULT){
                    mBorderPaint.setShader(new LinearGradient(0, mHeight, mWidth,0, mBorderStartColor, mBorderEndColor, Shader.TileMode.CLAMP));
                }else{
                    if(mBorderColor == BORDER_COLOR_DEFAULT){
                        BorderGradients.applyDefaultBorderGradient(mBorderPaint, mWidth, 0, 0, mHeight);
                    }else if(mBorderColor == BORDER_COLOR_VIP){
                        BorderGradients.applyVipBorderGradient(mBorderPaint, mWidth, 0, 0, mHeight);
                    }
                }
            }
        }
    }

    /**
     * Applies the current drawable state right away so a stateful drawable matches the focus
     * state; a null drawable leaves the previous nine-patch in place.
     */
    public void setNinePatch(final int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            ninePatch = drawable;
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
            invalidate();
        }
    }

    public void setNinePatch(Drawable drawable) {
        if (drawable != null) {
            ninePatch = drawable;
            if (drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
            invalidate();
        }
    }

    /**
     * Order matters: the label background and the shadow are painted first, so super.draw() paints
     * the view's own content and onDraw()'s border above them.
     */
    @Override
    public void draw(Canvas canvas) {
        // The label background needs a non-zero style, and either focus or isNeedIgnoreState.
        if (mbgStyle != 0 && (hasFocus() || isNeedIgnoreState)) {
            if (mwBgHelper != null) {
                mwBgHelper.draw(canvas);
            }
        }
        drawShadow(canvas);
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Border shows when (not activated, or activation ignored) and (focused, or focus
        // ignored), or when selected unless mIgnoreSelectDrawBorder is set. Example: focused and
        // activated, with activation not ignored and not selected, draws no border.
        if ((!isActivated() || isIgnoreStateActivated)
                && (hasFocus() || isIgnoreStateFocus)
                || (mIgnoreSelectDrawBorder == false && isSelected())) {
            onDrawBorder(canvas);
        }
    }

    /**
     * A zero or negative width draws nothing; the insets are applied to mTempRectF, so only the
     * drawRoundRect path uses them, while BorderPainter draws the frame it got in
     * initFrameRectF().
     */
    private void onDrawBorder(Canvas canvas) {
        if (mBorderWidth > 0) {
            clipParent();
            mTempRectF.set(mFrameRectF);
            if (mSyncBorderAlpha) {
                // Example: view alpha 0.5 gives a paint alpha of 127.
                int alpha = (int) (getAlpha() * 255);
                mBorderPaint.setAlpha(alpha);
            }
            if(mDrawBorderWithGap)
                mTempRectF.right = mTempRectF.right - mDrawBoarderGap;
            // Example: a gap of 3 turns (-5, -5, 205, 105) into (-2, -2, 202, 102).
            if(mFourDirectionDrawBorderGap > 0){
                mTempRectF.left = mTempRectF.left + mFourDirectionDrawBorderGap;
                mTempRectF.top = mTempRectF.top + mFourDirectionDrawBorderGap;
                mTempRectF.right = mTempRectF.right - mFourDirectionDrawBorderGap;
                mTempRectF.bottom = mTempRectF.bottom - mFourDirectionDrawBorderGap;
            }

            if (TargetAppChecker.isTargetApp() && mwBorderHelper != null) {
                mwBorderHelper.draw(canvas);
            } else {
                canvas.drawRoundRect(mTempRectF, mRoundRadius, mRoundRadius,
                        mBorderPaint);
            }
        }
    }

    /**
     * Pushes the new drawable state into the nine-patch and redraws only when setState() reports a
     * visible change.
     */
    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        int[] state = getDrawableState();
        Drawable d = this.ninePatch;
        if (this.ninePatch != null && d.isStateful()) {
            if (d.setState(state)) {
                invalidate();
            }
        }
    }

    /**
     * Returns the area this view may paint, in its own coordinates. Example: a 200x100 view with
     * no nine-patch and scale 1.05 gives 210x105, half-excess 5 and 2.5, truncated to an offset of
     * (-5, -2), so the rect is (-5, -2, 205, 103). That rect is then intersected with the content
     * view mapped into this view; any exception leaves the unclipped rect.
     */
    private Rect getDrawBound() {
        float w1 = 0;
        float h1 = 0;
        if (ninePatch != null) {
            ninePatch.getPadding(paddingRect);
            // A nine-patch's padding widens the scaled area, since drawNinePatch() expands the
            // drawable by that padding.
            w1 = ((paddingRect.left + paddingRect.right + getWidth()) * maximumScale);
            h1 = ((paddingRect.bottom + paddingRect.top + getHeight()) * maximumScale);
        } else {
            w1 = getWidth() * maximumScale;
            h1 = getHeight() * maximumScale;
        }
        float w = (w1 - getWidth()) / 2f;
        float h = (h1 - getHeight()) / 2f;
        Rect r = new Rect(0, 0, (int) w1, (int) h1);
        r.offset((int) -w, (int) -h);
        try {
            // Clips the bound to the full-screen content layout; a bound outside it is emptied.
            View frameRootView = getAndroidContentView();
            if (frameRootView instanceof ViewGroup) {
                Rect frameRootBound = new Rect();
                frameRootBound.set(0, 0, frameRootView.getWidth(),
                        frameRootView.getHeight());
                ((ViewGroup) frameRootView).offsetRectIntoDescendantCoords(this,
                        frameRootBound);
                if (!r.intersect(frameRootBound)) {
                    r.setEmpty();
                }
            }
        } catch (Throwable e) {

        }
        return r;
    }

    /**
     * Also drives the nine-patch and border paint alpha, replacing any alpha the border color
     * carried; mBorderPaint is null-checked because it is created only in init().
     */
    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        int newAlpha = (int) (alpha * 255);
        if (ninePatch != null) {
            ninePatch.setAlpha(newAlpha);
        }
        if (mBorderPaint != null) {
            mBorderPaint.setAlpha(newAlpha);
        }
        invalidate();
    }

    /**
     * Grows the current drawable by its padding on each side and centers it with a canvas
     * translate; if any padding side or either intrinsic size is zero, the drawable is drawn with
     * its existing bounds. The do-while(false) serves as a block that break can leave.
     */
    private void drawNinePatch(Canvas canvas) {
        if (ninePatch != null) {
            Drawable drawable = ninePatch.getCurrent();
            if (null != drawable) {
                drawable.getPadding(paddingRect);

                do {
                    if (paddingRect.left == 0 || paddingRect.top == 0
                            || paddingRect.right == 0 || paddingRect.bottom == 0) {
                        break;
                    }

                    if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
                        break;
                    }

                    clipParent();

                    float w = getWidth();
                    float h = getHeight();

                    Rect bound = drawable.getBounds();
                    bound.top = 0;
                    bound.left = 0;
                    bound.right = (int) (paddingRect.left + w + paddingRect.right);
                    bound.bottom = (int) (paddingRect.top + h + paddingRect.bottom);

                    canvas.translate((w - bound.right) * 0.5f, (h - bound.bottom) * 0.5f);
                    drawable.setBounds(bound);
                } while (false);

                drawable.draw(canvas);
            }
        }
    }

    /**
     * Runs at most once per attachment: it returns at once when disabled or already done. When the
     * parent is not the content view and the mapped draw bound fits inside the parent, it returns
     * without setting attached, so the check repeats on the next draw.
     */
    private void clipParent() {
        if (!autoDisableClipping) {
            return;
        }
        if (attached) {
            return;
        }
        Rect r = getDrawBound();
        ViewParent vp = getParent();
        if (vp != null && vp instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) vp;

            if (caniclip) {
                parent.setClipChildren(false);
            }
            if (!isAndroidContentView(parent)) {
                Rect cr = new Rect();
                cr.set(0, 0, parent.getWidth(), parent.getHeight());
                Rect or = new Rect(r);
                parent.offsetDescendantRectToMyCoords(this, or);
                // 绘制范围在父view内时，不标记为已处理
                if (cr.contains(or)) {
                    return;
                }
                r.set(or);
            }
        }
        attached = true;
    }

    /**
     * Resetting attached makes clipParent() check the parent again after the view is attached once
     * more.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    /**
     * Matches the framework content container by its id android.R.id.content.
     */
    private static boolean isAndroidContentView(View v) {
        int id = android.R.id.content;
        return id == v.getId();
    }

    /**
     * Walks up the parents until the content view is found; the walk stops with null once a parent
     * is not a View, such as the view root.
     */
    private View getAndroidContentView() {
        ViewParent vp = getParent();
        while (vp instanceof View) {
            View view = (View) vp;
            if (isAndroidContentView(view)) {
                return view;
            }
            vp = view.getParent();
        }
        return null;
    }

    /**
     * Below JELLY_BEAN_MR2 the dirty area is the union of the draw bound and the view, and the
     * root view is invalidated as well.
     */
    @Override
    public void invalidate() {
        if (needUnion()) {
            Rect r = getDrawBound();
            r.union(0, 0, getWidth(), getHeight());
            super.invalidate(r);
            View root = getRootView();
            if (null != root && root != this) {
                root.invalidate();
            }
        } else {
            super.invalidate();
        }
    }

    /**
     * True below API 18 (JELLY_BEAN_MR2); it is static, so every instance takes the same branch.
     */
    public static boolean needUnion() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * The shadow shows only while focused and after initShadowDrawable() has built it;
     * clipParent() runs first because the shadow may extend past the view.
     */
    public void drawShadow(Canvas canvas) {
        if (mShaDowDrawable != null && this.hasFocus()) {
            clipParent();
            mShaDowDrawable.draw(canvas);
        }
    }

    /**
     * Builds only when shadows are enabled and the size changed since the last build; the flag is
     * cleared first and the builder is reused. The second radius is passed only when
     * mEnableShadowRadius is set.
     */
    public void initShadowDrawable() {
        if (mShowShadow && mNeedInitShadow) {
            mNeedInitShadow = false;
            if (mShadowHelper == null) {
                mShadowHelper = new ShadowDrawableBuilder();
            }
            mShaDowDrawable = mShadowHelper.getDrawable(mWidth, mHeight, mRoundRadius, mEnableShadowRadius ? mRoundRadius : 0f);
        }
    }

    /**
     * Takes effect the next time initShadowDrawable() runs with mNeedInitShadow set.
     */
    public void setShowShadow(boolean isShow) {
        mShowShadow = isShow;
    }

    public void setForceInvalidateWhenNeedUnion(boolean isForce) {
        mForceInvalidateWhenNeedUnion = isForce;
    }

    /**
     * Gaining focus is when the shadow is built; the forced invalidate applies only below
     * JELLY_BEAN_MR2.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            initShadowDrawable();
        }

        if (mForceInvalidateWhenNeedUnion && needUnion()) {
            invalidate();
        }
    }

    /**
     * Lets the border be drawn while activated; it is read on the next onDraw().
     */
    public void setIgoreActiveStateBorder(boolean isIgoreActiveState) {
        this.isIgnoreStateActivated = isIgoreActiveState;
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Setting true makes clipParent() skip all work until the view detaches.
     */
    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /**
     * A style of 0 stops draw() from painting the label background; the helper is rebuilt only for
     * the target app.
     */
    @Override
    public void setMwBgStyle(int style) {
        mbgStyle = style;
        if (mwBgHelper != null) {
            mwBgHelper.setStyle(mbgStyle).build();
        }
    }

    @Override
    public void setMwBgRadius(float radius) {
        mBgRadius = radius;
        if (mwBgHelper != null) {
            mwBgHelper.setRadius(mBgRadius).build();
        }
    }

    @Override
    public void setMwBgGapWidth(float gapWidth) {
        mBgGapWidth = gapWidth;
        if (mwBgHelper != null) {
            mwBgHelper.setGapWidth(mBgGapWidth).build();
        }
    }

    /**
     * Changes only the painters; the border paint's VIP gradient comes from
     * setBorderColor(BORDER_COLOR_VIP).
     */
    @Override
    public void setIsVip(boolean isVip) {
        this.isVip = isVip;
        if (mwBgHelper != null) {
            mwBgHelper.setVip(isVip).build();
        }
        if (mwBorderHelper != null) {
            mwBorderHelper.setVip(isVip).build();
        }
    }

    public void setIsNeedGrey(boolean isNeedGrey) {
        this.isNeedGrey = isNeedGrey;
        if (mwBgHelper != null) {
            mwBgHelper.setNeedGrey(isNeedGrey).build();
        }
        if (mwBorderHelper != null) {
            mwBorderHelper.setNeedGrey(isNeedGrey).build();
        }
    }

    /**
     * When true, the label background is drawn without focus, as long as the style is non-zero.
     */
    @Override
    public void setNeedIgnoreState(boolean isNeedIgnoreState) {
        this.isNeedIgnoreState = isNeedIgnoreState;
    }
}
