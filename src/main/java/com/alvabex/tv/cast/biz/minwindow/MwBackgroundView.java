/*
 * Setters for a small window's background style, VIP state, corner radius, ignore-state flag and
 * gap width.
 */
package com.alvabex.tv.cast.biz.minwindow;

public interface MwBackgroundView {

    void setMwBgStyle(int bgStyle);

    void setIsVip(boolean vip);

    void setMwBgRadius(float mRadius);

    void setNeedIgnoreState(boolean needIgnoreState);

    void setMwBgGapWidth(float gapWidth);
}
