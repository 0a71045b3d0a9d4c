// Stand-in for the old host's video progress helper: left/right clicks and long presses move a seek position in
// 10 s steps from the progress bar's position (reported to the callback), the key up seeks the video there; play
// progress is passed on to the callback when asked.
package com.alvabex.tv.plugin.video.video;

import android.view.KeyEvent;

import com.ss.android.videoshop.context.VideoContext;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.mediaview.SimpleMediaView;

public class VideoProgressHelper {
    private static final int STEP_MS = 10_000;
    private final VideoContext videoContext;
    private IVideoProgressCallback callback;
    private boolean seeking, longPress, limitMaxSeek;
    private int seekPosition;

    public VideoProgressHelper(VideoContext videoContext) { this.videoContext = videoContext; }

    /** The duration the host knows for an entity beyond the player's own; this host knows none (0). */
    public static int getRealDuration(PlayEntity playEntity) { return 0; }

    public void setVideoProgressCallback(IVideoProgressCallback callback) { this.callback = callback; }

    public void unRegister() { callback = null; }

    public boolean isLongPress() { return longPress; }

    public void handleKeyCodeClick(int keyCode) { step(keyCode); }

    public void handleKeyCodeLongPress(int keyCode) {
        if (direction(keyCode) == 0) return;
        if (!longPress && callback != null) callback.onLongPressSeekStart();
        longPress = true;
        step(keyCode);
    }

    public void handleKeyCodeUp(int keyCode) {
        if (!seeking || direction(keyCode) == 0) return;
        SimpleMediaView view = videoContext == null ? null : videoContext.getSimpleMediaView();
        if (view != null) view.seekTo(seekPosition);
        resetKeyCode();
        if (callback != null) callback.onSeekGestureEnd();
    }

    public void setPlayProgress(int progress, boolean needUpdateProgress) {
        if (needUpdateProgress && callback != null) callback.onUpdateProgress(progress, duration());
    }

    /** The furthest position a seek may reach: the whole video. */
    public int getMaxSeekPosition() { return duration(); }

    public boolean getLimitMaxSeek() { return limitMaxSeek; }

    public void setLimitMaxSeekPosition(boolean limit) { limitMaxSeek = limit; }

    public void resetKeyCode() {
        seeking = false;
        longPress = false;
    }

    public boolean canUpdateProgress() { return !seeking; }

    private void step(int keyCode) {
        int direction = direction(keyCode);
        if (direction == 0) return;
        if (!seeking) {
            seeking = true;
            seekPosition = callback != null ? callback.getCurrentProgressBarPos() : 0;
            if (callback != null) callback.onSeekGestureStart();
        }
        int duration = duration();
        seekPosition = Math.max(0, seekPosition + direction * STEP_MS);
        if (duration > 0) seekPosition = Math.min(seekPosition, getMaxSeekPosition());
        if (callback != null) callback.onUpdateProgress(seekPosition, duration);
    }

    private int duration() {
        SimpleMediaView view = videoContext == null ? null : videoContext.getSimpleMediaView();
        return view == null ? 0 : view.getDuration();
    }

    private static int direction(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
    }
}
