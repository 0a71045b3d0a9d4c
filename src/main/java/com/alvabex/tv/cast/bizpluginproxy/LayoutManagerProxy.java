package com.alvabex.tv.cast.bizpluginproxy;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.alvabex.tv.plugin.service.cast.ICastService;
import com.alvabex.tv.plugin.service.cast.ICastTvLayoutManager;
import com.alvabex.tv.plugin.widget.recyclerview.TvLinearLayoutManager;
import com.jupiter.builddependencies.dependency.ServiceManager;

/**
 * Wraps either the cast service's layout manager or a local TvLinearLayoutManager; the choice is
 * made once per instance.
 */
public class LayoutManagerProxy {

    /**
     * Field initializers run before the constructor body, so this flag is already set when the
     * branch below reads it.
     */
    private final boolean useCastService = PluginVersionChecker.instance.isPluginVersionSupported();
    private TvLinearLayoutManager tvLayoutManager;
    private Object castLayoutManager;

    public LayoutManagerProxy(Context context, int orientation, boolean reverseLayout) {
        if (useCastService) {
            ICastService castService = ServiceManager.getService(ICastService.class);
            // If the service returns an object that is not an ICastTvLayoutManager,
            // getLayoutManager returns null and the setters below do nothing, because
            // tvLayoutManager is never created.
            castLayoutManager = castService.getTvLayoutManager(context, orientation, reverseLayout);
        } else {
            tvLayoutManager = new TvLinearLayoutManager(context, orientation, reverseLayout);
        }
    }

    public LinearLayoutManager getLayoutManager() {
        if (useCastService && castLayoutManager instanceof ICastTvLayoutManager) {
            return ((ICastTvLayoutManager) castLayoutManager).getTvLinearLayoutManager();
        }
        return tvLayoutManager;
    }

    public void setEnableSmoothScroll2(boolean enable) {
        if (useCastService && castLayoutManagerOf(castLayoutManager) != null) {
            castLayoutManagerOf(castLayoutManager).setEnableSmoothScroll(enable);
        } else if (tvLayoutManager != null) {
            tvLayoutManager.setEnableSmoothScroll(enable);
        }
    }

    public void setFocusCenter2(boolean focusCenter) {
        if (useCastService && castLayoutManagerOf(castLayoutManager) != null) {
            castLayoutManagerOf(castLayoutManager).setFocusCenter(focusCenter);
        } else if (tvLayoutManager != null) {
            tvLayoutManager.setFocusCenter(focusCenter);
        }
    }

    public void scrollToPosition(int position, int offsetCenter) {
        if (useCastService && castLayoutManagerOf(castLayoutManager) != null) {
            castLayoutManagerOf(castLayoutManager)
                    .scrollToPositionWithOffset(position, offsetCenter);
        } else if (tvLayoutManager != null) {
            tvLayoutManager.scrollToPositionWithOffset(position, offsetCenter);
        }
    }

    private ICastTvLayoutManager castLayoutManagerOf(Object layoutManager) {
        return layoutManager instanceof ICastTvLayoutManager ? (ICastTvLayoutManager) layoutManager : null;
    }
}
