// Stand-in for the old host's cubic Bezier time interpolator (control points (x1, y1), (x2, y2)).
package com.alvabex.tv.plugin.anim;

import android.view.animation.PathInterpolator;

public class CubicBezierInterpolator extends PathInterpolator {
    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
