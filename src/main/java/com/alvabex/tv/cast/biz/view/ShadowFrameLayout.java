package com.alvabex.tv.cast.biz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.common.utility.Logger;
import com.alvabex.tv.cast.R;

/**
 * Focus layout that keeps a shadow drawable and scale factor, and turns off parent clipping so
 * anything drawn outside its own bounds up to that scale stays visible.
 */
public class ShadowFrameLayout extends ShowFocusLayout {
    private Drawable ninePatch = null;
    private final Rect paddingRect = new Rect();
    private float maxScale;
    private boolean shadowEnabled;
    private boolean clipped = false;
    private boolean clipChildren;
    protected boolean drawBorderWithoutFocus = false;

    public ShadowFrameLayout(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ShadowFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle, int private_memory) {
        readAttributes(context, attrs, defStyle, private_memory);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle, int private_memory) {
        // The indices 4, 3, 0 and 1 are positions in the generated ShadowFrameLayout styleable
        // array, so reordering its attributes changes which value each read gets. Defaults are
        // scale 1.16, shadow on and clipChildren on.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowFrameLayout, defStyle, private_memory);
        float maxScale = 1.16f;
        boolean shadowEnabled = true;
        boolean clipChildren = true;
        Drawable ninePatch = a.getDrawable(4);
        maxScale = a.getFloat(3, maxScale);
        shadowEnabled = a.getBoolean(0, shadowEnabled);
        clipChildren = a.getBoolean(1, clipChildren);
        a.recycle();
        setShadowParams(ninePatch, maxScale, shadowEnabled, clipChildren);
    }
    /**
     * 设置投影
     */
    public void setShadowParams(Drawable ninePatch, float maxScale, boolean shadowEnabled, boolean clipChildren) {
        this.ninePatch = ninePatch;
        this.maxScale = maxScale;
        this.shadowEnabled = shadowEnabled;
        this.clipChildren = clipChildren;
        // Every call resets drawBorderWithoutFocus to false, so set it again afterwards if it is
        // needed.
        drawBorderWithoutFocus = false;
        if (null != this.ninePatch) {
            invalidate();
        }
        // ViewGroups skip their own drawing by default; this turns drawing back on for this
        // layout.
        setWillNotDraw(false);
    }

    public void setMaximumScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setNinePatch(int resId) {
        Drawable d = getResources().getDrawable(resId);
        // A null drawable is ignored and the previous one stays.
        if (d != null) {
            this.ninePatch = d;
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            invalidate();
        }
    }

    public void setNinePatch(Drawable d) {
        if (d != null) {
            this.ninePatch = d;
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            invalidate();
        }
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        int[] drawableState = getDrawableState();
        Drawable d = ninePatch;
        if (d != null && d.isStateful()) {
            // setState returns true only when the drawable's look changed, so redraws happen only
            // then.
            if (d.setState(drawableState)) {
                invalidate();
            }
        }
    }

    /**
     * Worked example: a 100x50 view, padding 10 on each side, scale 1.16. w = 120*1.16 = 139.2 and
     * h = 70*1.16 = 81.2. dw = 19.6 and dh = 15.6. The int casts truncate, giving (-19,-15,120,66)
     * in this view's coordinates.
     */
    private Rect getDrawBound() {
        float w, h;
        if (ninePatch != null) {
            ninePatch.getPadding(paddingRect);
            w = (paddingRect.left + paddingRect.right + getWidth()) * maxScale;
            h = (paddingRect.bottom + paddingRect.top + getHeight()) * maxScale;
        } else {
            w = getWidth() * maxScale;
            h = getHeight() * maxScale;
        }
        float dw = (w - getWidth())/2;
        float dh = (h - getHeight())/2;
        Rect ret = new Rect(0, 0, (int) w,  (int)h);
        ret.offset((int)-dw, (int)-dh);

        try {
            View androidContentView = getAndroidContentView();
            if (androidContentView instanceof ViewGroup) {
                Rect contentRect = new Rect(0, 0, androidContentView.getWidth(), androidContentView.getHeight());
                ((ViewGroup) androidContentView).offsetRectIntoDescendantCoords(this, contentRect);
                if (!ret.intersect(contentRect)) {
                    ret.setEmpty();
                }
            }
        } catch (Throwable throwable) {
            Logger.d("ShadowFrameLayout:" + throwable.toString());
        }
        return ret;
    }

    /**
     * Lets the parent draw children outside their bounds so the shadow is not cut off
     */
    protected void clipToParent() {
        // This runs once per attachment; onDetachedFromWindow clears clipped so the next attach
        // applies it again.
        if (!shadowEnabled || clipped) {
            return;
        }

        Rect childR = getDrawBound();

        if (getParent() != null && getParent() instanceof ViewGroup) {
            ViewGroup pv = (ViewGroup) getParent();

            if (clipChildren) {
                pv.setClipChildren(false);
            }

            if (!isAndroidContent(pv)) {
                Rect parentR = new Rect();
                parentR.set(0, 0, pv.getWidth(), pv.getHeight());

                Rect r = new Rect(childR);
                pv.offsetDescendantRectToMyCoords(this, r);

                // When the enlarged bound fits inside the parent, clipped stays false, so the
                // check repeats on the next call.
                if (parentR.contains(r)) {
                    return;
                } else {
                    childR.set(r);
                }
            }
        }
        clipped = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clipped = false;
    }

    private static boolean isAndroidContent(View v) {
        if (android.R.id.content == v.getId())
            return true;
        return false;
    }

    private View getAndroidContentView() {
        ViewParent v = getParent();
        // The walk stops at the first parent that is not a View, such as the window root, and
        // returns null if no content view was found.
        for (; v instanceof View; v = v.getParent()) {
            View view = (View) v;
            if (isAndroidContent(view)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void invalidate() {
        // Below API 18 this invalidates the enlarged shadow area and also the root view, so pixels
        // outside this view's bounds are repainted.
        if (isBelowApi18()) {
            Rect region = getDrawBound();
            // The union keeps the view's own area in the region even when the draw bound came back
            // empty.
            region.union(0, 0, getWidth(), getHeight());
            super.invalidate(region);
            View root = getRootView();
            if (root != null && root != this) {
                root.invalidate();
            }
        } else {
            super.invalidate();
        }
    }

    private static boolean isBelowApi18() {
        return Build.VERSION.SDK_INT < 18;
    }

    public void setDrawBorderWithoutFocus(boolean drawBorderWithoutFocus) {
        this.drawBorderWithoutFocus = drawBorderWithoutFocus;
    }
}
