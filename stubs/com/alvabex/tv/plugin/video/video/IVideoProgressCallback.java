// Stand-in for the host's video progress callback (what a progress helper tells the progress bar).
package com.alvabex.tv.plugin.video.video;

public interface IVideoProgressCallback {
    int getCurrentProgressBarPos();

    void onUpdateProgress(int current, int duration);

    void onSeekGestureStart();

    void onSeekGestureEnd();

    void onLongPressSeekStart();
}
