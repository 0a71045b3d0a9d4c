// Stand-in for the new host's (ICastService) TV layout manager holder.
package com.alvabex.tv.plugin.service.cast;

import android.support.v7.widget.LinearLayoutManager;

public interface ICastTvLayoutManager {
    LinearLayoutManager getTvLinearLayoutManager();

    void setEnableSmoothScroll(boolean enable);

    void setFocusCenter(boolean focusCenter);

    void scrollToPositionWithOffset(int position, int offset);
}
