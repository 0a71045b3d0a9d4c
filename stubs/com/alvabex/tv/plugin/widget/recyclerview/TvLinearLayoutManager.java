// Stand-in for the old host's TV layout manager: a LinearLayoutManager that can keep the focused item centred
// and scroll smoothly to it.
package com.alvabex.tv.plugin.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TvLinearLayoutManager extends LinearLayoutManager {
    private boolean smoothScroll = true;
    private boolean focusCenter;

    public TvLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setEnableSmoothScroll(boolean enable) { smoothScroll = enable; }

    public void setFocusCenter(boolean focusCenter) { this.focusCenter = focusCenter; }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, android.graphics.Rect rect,
                                                 boolean immediate, boolean focusedChildVisible) {
        if (!focusCenter) return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        int dx = 0, dy = 0;
        if (getOrientation() == HORIZONTAL) {
            dx = (child.getLeft() + child.getWidth() / 2) - parent.getWidth() / 2;
        } else {
            dy = (child.getTop() + child.getHeight() / 2) - parent.getHeight() / 2;
        }
        if (dx == 0 && dy == 0) return false;
        if (smoothScroll && !immediate) parent.smoothScrollBy(dx, dy); else parent.scrollBy(dx, dy);
        return true;
    }
}
