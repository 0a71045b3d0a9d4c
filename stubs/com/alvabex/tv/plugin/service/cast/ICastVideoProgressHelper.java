// Stand-in for the new host's (ICastService) video progress helper: turns left/right keys into seeks and reports
// progress to its callback.
package com.alvabex.tv.plugin.service.cast;

import com.alvabex.tv.plugin.video.video.IVideoProgressCallback;
import com.ss.android.videoshop.entity.PlayEntity;

public interface ICastVideoProgressHelper {
    void setVideoProgressCallback(IVideoProgressCallback callback);

    void unRegister();

    boolean isLongPress();

    void handleKeyCodeClick(int keyCode);

    void handleKeyCodeLongPress(int keyCode);

    void handleKeyCodeUp(int keyCode);

    void setPlayProgress(int progress, boolean needUpdateProgress);

    int getMaxSeekPosition();

    boolean getLimitMaxSeek();

    void resetKeyCode();

    boolean canUpdateProgress();

    void setLimitMaxSeekPosition(boolean limit);

    int getRealDuration(PlayEntity playEntity);
}
