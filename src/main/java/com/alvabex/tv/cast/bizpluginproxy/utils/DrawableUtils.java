package com.alvabex.tv.cast.bizpluginproxy.utils;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {
    /**
     * These codes are single choices, not bit flags; combining them with | produces a different
     * case. Unknown codes add no corner rounding.
     */
    public static final int BOTTOM = 0x00000004;
    public static final int TOP = 0x00000003;
    public static final int RIGHT = 0x00000002;
    public static final int LEFT = 0x00000001;
    public static final int ALL = 0x00000000;

    public static final int OVAL = 0x00000005;
    public static final int RING = 0x00000006;

    public static final int LT_RB = 0x00000007; //左上 右下
    public static final int RT = 0x00000008; //右上
    public static final int RB = 0x00000009; //右下
    public static final int LB_RT = 0x0000000A; //左下 右上
    public static final int LT = 0x0000000B;//左上
    public static final int LB = 0x0000000C;//左下

    public static GradientDrawable makeShape(int where, int solidColorId, int cornerRadius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The value is passed straight to setColor as a colour int, not a resource id. A value of
        // 0 skips the fill.
        if(solidColorId !=0) {
            gradientDrawable.setColor(solidColorId);
        }
        switch (where) {
            case ALL:
                gradientDrawable.setCornerRadius(cornerRadius);
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                break;
            case LEFT:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. For LEFT with radius 8 this gives {8,8,0,0,0,0,8,8}.
                gradientDrawable.setCornerRadii(new float[]{ cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
                break;
            case RIGHT:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
                break;
            case TOP:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{ cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
                break;
            case BOTTOM:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                break;
            case OVAL:
                gradientDrawable.setShape(GradientDrawable.OVAL);
                break;

            case RING:
                gradientDrawable.setShape(GradientDrawable.RING);
                break;

            case LT_RB:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                // Rounds the top-left and bottom-right corners; the other two stay square.
                gradientDrawable.setCornerRadii(new float[]{ cornerRadius, cornerRadius,0 , 0, cornerRadius, cornerRadius, 0, 0});
                break;

            case LB_RT:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{ 0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});
                break;

            case LT:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{ cornerRadius, cornerRadius, 0, 0, 0, 0, 0, 0});
                break;

            case RT:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{ 0, 0, cornerRadius, cornerRadius, 0, 0, 0, 0});
                break;

            case RB:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{ 0, 0, 0, 0, cornerRadius, cornerRadius, 0, 0});
                break;

            case LB:
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{ 0, 0, 0, 0, 0, 0, cornerRadius, cornerRadius});
                break;
        }
        return gradientDrawable;
    }

    public static GradientDrawable makeGradientRectShape(int where, int startColor, int endColor, int cornerRadius, GradientDrawable.Orientation orientation) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColors(new int[] {startColor, endColor});
        gradientDrawable.setOrientation(orientation);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // The rectangle is set before the switch, so OVAL and RING override it. LT_RB through LB
        // are not handled here and leave square corners.
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        switch (where) {
            case ALL:
                gradientDrawable.setCornerRadius(cornerRadius);
                break;
            case LEFT:
                gradientDrawable.setCornerRadii(new float[]{ cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
                break;
            case RIGHT:
                gradientDrawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
                break;
            case TOP:
                gradientDrawable.setCornerRadii(new float[]{ cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0});
                break;
            case BOTTOM:
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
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
}
