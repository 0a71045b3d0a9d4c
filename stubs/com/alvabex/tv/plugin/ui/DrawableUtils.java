// Stand-in for the old host's shape helpers: solid and gradient rectangles with rounded corners.
package com.alvabex.tv.plugin.ui;

import android.graphics.drawable.GradientDrawable;

public class DrawableUtils {
    /** type: 5 oval, anything else a rectangle. */
    public static GradientDrawable makeShape(int type, int color, int cornerRadius) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(type == 5 ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        d.setColor(color);
        d.setCornerRadius(cornerRadius);
        return d;
    }

    /** Called as (where, startColor, endColor, cornerRadius, orientation); where is not used. */
    public static GradientDrawable makeGradientRectShape(int where, int startColor, int endColor, int cornerRadius,
                                                         GradientDrawable.Orientation orientation) {
        GradientDrawable d = new GradientDrawable(orientation == null ? GradientDrawable.Orientation.LEFT_RIGHT
                : orientation, new int[]{startColor, endColor});
        d.setCornerRadius(cornerRadius);
        return d;
    }
}
