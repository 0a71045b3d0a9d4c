/*
 * Builds Android Drawables: bitmap icons loaded from file paths, GradientDrawable shapes whose
 * corner radii follow an int style code (ALL to LB), two-colour linear gradients, and a selector
 * that switches on focus. The overloads that take String colours parse them with Color.parseColor
 * and pass the result to the int versions. makeButtonSelector builds both of its states through
 * makeGradientRectShape, and makeShapeWithBorder adds a stroke to the result of makeShape.
 */
package com.alvabex.tv.cast.biz.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;

/**
 * 生成圆角、带边框样式的Drawable
 */
public class DrawableUtils {
    /**
     * Style codes passed as type or shape. makeShape(int,int,int) handles all thirteen codes,
     * while makeGradientRectShape handles only 0 to 6 (ALL to RING); any other code leaves square
     * corners.
     */
    public static final int ALL = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int TOP = 3;
    public static final int BOTTOM = 4;
    public static final int OVAL = 5;
    public static final int RING = 6;
    public static final int LT_RB = 7;
    public static final int RT = 8;
    public static final int RB = 9;
    public static final int LB_RT = 10;
    public static final int LT = 11;
    public static final int LB = 12;

    /**
     * 根据文件路径加载Icon
     *
     * @param path icon的文件路径
     * @return 路径为空时返回null，否则返回Drawable对象
     */
    public static Drawable makeTabIconDrawable(String path) {
        Drawable d = null;

        // A null or empty path returns null without touching the file system.
        if ((path != null) && !"".equals(path)) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            Bitmap bm = BitmapFactory.decodeFile(path, o);

            // If decoding fails, bm is null and is still wrapped in a BitmapDrawable, so a
            // non-null result does not mean a bitmap was loaded.
            if (bm != null) {
                // Tagging the bitmap as DENSITY_XHIGH makes Android scale it relative to that
                // density when it is drawn on screens of other densities.
                bm.setDensity(DisplayMetrics.DENSITY_XHIGH);
            }

            d = new BitmapDrawable(bm);
        }

        return d;
    }

    /**
     * 根据文件路径加载Icon
     *
     * @param path icon的文件路径
     * @return 如果成功加载，返回Bitmap对象，否则返回null
     */
    public static Bitmap makeTabIconBitmap(String path) {
        // There is no path check here; a file that cannot be decoded gives a null return.
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap bm = BitmapFactory.decodeFile(path, o);

        if (bm != null) {
            bm.setDensity(DisplayMetrics.DENSITY_XHIGH);
        }

        return bm;
    }

    /*
     * 生成一个带圆角的drawable，填充颜色由color指定 float leftTopRadius：左上角的半径 float rightTopRadius：右上角的半径 float leftBottomRadius：左下角的半径 float rightBottomRadius：右下角的半径
     */
    public static GradientDrawable makeShape(int color, float leftTopRadius, float rightTopRadius,
                                             float leftBottomRadius, float rightBottomRadius) {
        GradientDrawable d = new GradientDrawable();
        // A colour of 0 (fully transparent) is treated as no fill, so setColor is skipped.
        if (color != 0) {
            d.setColor(color);
        }
        // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so the parameters are reordered. For example, leftTop=8, rightTop=4,
        // leftBottom=0, rightBottom=2 becomes {8,8,4,4,2,2,0,0}.
        float[] r = {leftTopRadius, leftTopRadius, rightTopRadius, rightTopRadius, rightBottomRadius, rightBottomRadius, leftBottomRadius, leftBottomRadius};
        d.setShape(GradientDrawable.RECTANGLE);
        d.setCornerRadii(r);

        return d;
    }

    /*
     * 生成一个带圆角的drawable，填充颜色由color指定 int type：填充样式可以是圆角、椭圆、环形等 float radius：圆角半径
     */
    public static GradientDrawable makeShape(int type, int color, int radius) {
        GradientDrawable d = new GradientDrawable();

        if (color != 0) {
            d.setColor(color);
        }
        // ALL uses one uniform radius, and OVAL and RING ignore radius. The other cases round only
        // the corners their names give. An unknown type keeps the default shape with no radius.
        switch (type) {
            case ALL:
                d.setCornerRadius(radius);
                d.setShape(GradientDrawable.RECTANGLE);
                break;
            case LEFT:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, radius, radius});
                break;
            case RIGHT:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{0.0f, 0.0f, radius, radius, radius, radius, 0.0f, 0.0f});
                break;
            case TOP:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{radius, radius, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
                break;
            case BOTTOM:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, radius, radius});
                break;
            case OVAL:
                d.setShape(GradientDrawable.OVAL);
                break;
            case RING:
                d.setShape(GradientDrawable.RING);
                break;
            // Rounds the top-left and bottom-right corners, a diagonal pair; LB_RT below rounds
            // the other diagonal.
            case LT_RB:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{radius, radius, 0.0f, 0.0f, radius, radius, 0.0f, 0.0f});
                break;
            case RT:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{0.0f, 0.0f, radius, radius, 0.0f, 0.0f, 0.0f, 0.0f});
                break;
            case RB:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, radius, radius, 0.0f, 0.0f});
                break;
            case LB_RT:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{0.0f, 0.0f, radius, radius, 0.0f, 0.0f, radius, radius});
                break;
            case LT:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{radius, radius, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f});
                break;
            case LB:
                d.setShape(GradientDrawable.RECTANGLE);
                d.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, radius, radius});
                break;
        }

        return d;
    }

    public static GradientDrawable makeShape(int shape, String color, int radius) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour fails here before any drawable is built.
        return makeShape(shape, Color.parseColor(color), radius);
    }

    /**
     * 生成两端渐变的矩形
     *
     * @param shape         圆角样式
     * @param color1        渐变开始颜色
     * @param color2        渐变结束颜色
     * @param cornerRadius  矩形的圆角半径
     * @param orientation   渐变方向
     * @return              返回生成的Drawable
     * @see android.graphics.drawable.GradientDrawable#GradientDrawable(GradientDrawable.Orientation orientation, int[] colors)
     */
    public static GradientDrawable makeGradientRectShapeWithOrientation(int shape, int color1, int color2,
                                                                        int cornerRadius, GradientDrawable.Orientation orientation) {
        return makeGradientRectShape(shape, color1, color2, cornerRadius, orientation);
    }


    /**
     * 生成两端渐变的矩形
     *
     * @param shape         圆角样式
     * @param color1        渐变开始颜色
     * @param color2        渐变结束颜色
     * @param cornerRadius  矩形的圆角半径
     * @return              返回生成的Drawable
     * @see android.graphics.drawable.GradientDrawable#GradientDrawable(GradientDrawable.Orientation orientation, int[] colors)
     */
    public static GradientDrawable makeGradientRectShape(int shape, int color1, int color2, int cornerRadius) {
        // Defaults the gradient direction to LEFT_RIGHT.
        return makeGradientRectShape(shape, color1, color2, cornerRadius, GradientDrawable.Orientation.LEFT_RIGHT);
    }

    public static GradientDrawable makeGradientRectShape(int shape, String startColor, String endColor, int cornerRadius) {
        return makeGradientRectShape(shape, Color.parseColor(startColor), Color.parseColor(endColor), cornerRadius, GradientDrawable.Orientation.LEFT_RIGHT);
    }

    public static GradientDrawable makeGradientRectShape(int shape, String startColor, String endColor, int cornerRadius,
                                                         GradientDrawable.Orientation orientation) {
        return makeGradientRectShape(shape, Color.parseColor(startColor), Color.parseColor(endColor), cornerRadius, orientation);
    }

    public static GradientDrawable makeGradientRectShape(int shape, int color1, int color2, int cornerRadius,
                                                         GradientDrawable.Orientation orientation) {
        GradientDrawable gradientDrawable;
        int[] colors;

        gradientDrawable = new GradientDrawable();
        colors = new int[2];

        colors[0] = color1;
        colors[1] = color2;

        gradientDrawable.setColors(colors);
        gradientDrawable.setOrientation(orientation);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // RECTANGLE is set before the switch so that only OVAL and RING replace it; the corner
        // cases just add radii to the rectangle.
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);

        switch (shape) {
            case ALL:
                gradientDrawable.setCornerRadius(cornerRadius);
                break;
            case LEFT:
                gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius});
                break;
            case RIGHT:
                gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0.0f, 0.0f});
                break;
            case TOP:
                gradientDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                break;
            case BOTTOM:
                gradientDrawable.setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                break;
            case OVAL:
                gradientDrawable.setShape(GradientDrawable.OVAL);
                break;
            case RING:
                gradientDrawable.setShape(GradientDrawable.RING);
                break;
        }

        return gradientDrawable;
    }

    /**
     * 生成渐变圆形
     *
     * @param color1 渐变开始颜色
     * @param color2 渐变结束颜色
     * @param size   圆形的宽高
     * @return 返回生成的Drawable
     * @see android.graphics.drawable.GradientDrawable#GradientDrawable(GradientDrawable.Orientation orientation, int[] colors)
     */
    public static GradientDrawable makeGradientRoundShape(int color1, int color2, int size) {
        GradientDrawable gradientDrawable;
        int[] colors;

        gradientDrawable = new GradientDrawable();

        colors = new int[2];

        colors[0] = color1;
        colors[1] = color2;

        gradientDrawable.setColors(colors);

        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        gradientDrawable.setShape(GradientDrawable.OVAL);
        // Sets the intrinsic width and height to the same size, so a view that uses the intrinsic
        // size draws a circle rather than an ellipse.
        gradientDrawable.setSize(size, size);

        return gradientDrawable;
    }

    public static StateListDrawable makeButtonSelector(int shape, int radius) {
        return makeButtonSelector(shape, radius, GradientDrawable.Orientation.LEFT_RIGHT);
    }

    public static StateListDrawable makeButtonSelector(int shape, int radius,
                                                       GradientDrawable.Orientation orientation) {
        // Supplies fixed default colours for the focused gradient and the unfocused gradient.
        return makeButtonSelector(shape, radius, orientation,
                Color.parseColor("#e71e35"),
                Color.parseColor("#e61e6b"),
                Color.parseColor("#22ffffff"),
                Color.parseColor("#33ffffff"));
    }

    public static StateListDrawable makeButtonSelector(int shape, int radius,
                                                       GradientDrawable.Orientation orientation,
                                                       int focusedColor1, int focusedColor2,
                                                       int unfocusedColor1, int unfocusedColor2) {
        GradientDrawable focused = makeGradientRectShape(shape, focusedColor1, focusedColor2, radius, orientation);
        GradientDrawable unfocused = makeGradientRectShape(shape, unfocusedColor1, unfocusedColor2, radius, orientation);

        StateListDrawable dr = new StateListDrawable();
        // StateListDrawable uses the first entry whose state set matches, so this entry must come
        // before the catch-all. The negated attribute requires state_pressed to be absent, so a
        // focused but pressed view falls through to the unfocused gradient.
        dr.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, focused);
        // A state spec of {0} matches any state, which makes this entry the fallback.
        dr.addState(new int[]{0}, unfocused);

        return dr;
    }


    /**
     * 小视频封面图的边框
     *
     * @param secondaryLineWidth 边框宽度
     * @param secondaryLineColor 边框颜色
     * @return GradientDrawable
     */
    public static GradientDrawable makeSmallVideoBorder(int secondaryLineWidth, int secondaryLineColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(secondaryLineWidth, secondaryLineColor);
        // The corner radius is fixed at CastHostUtils.dp(2.0F); only the stroke width and colour
        // vary.
        shape.setCornerRadius(CastHostUtils.dp(2.0F));

        shape.setShape(GradientDrawable.RECTANGLE);
        return shape;
    }

    public static Drawable makeShapeWithBorder(int shape, int bgColor, int boardColor, int radius, int boardWidth) {
        // Reuses the corner handling of makeShape, so a bgColor of 0 leaves the fill unset and
        // only the stroke shows.
        GradientDrawable drawable = makeShape(shape, bgColor, radius);
        drawable.setStroke(boardWidth, boardColor);

        return drawable;
    }
}
