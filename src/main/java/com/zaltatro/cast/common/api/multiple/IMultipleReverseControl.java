/*
 * The queries of IReverseControl and the commands of IActionListener, each keyed by the clientId
 * it concerns. A sink gets it through setMultipleReverseControl.
 */
package com.zaltatro.cast.common.api.multiple;

/**
 * Player state and commands per client in multi-cast mode.
 */
public interface IMultipleReverseControl {
    /**
     * Returns an int here, where IReverseControl uses long.
     */
    int getDuration(String clientId);

    int getCurrentPosition(String clientId);

    int getVolume(String clientId);

    String getPlayState(String clientId);

    void onPlay(String clientId, float speed);

    void onPause(String clientId);

    void onStop(String clientId);

    void onSeek(String clientId, long position, int skipFrames);

    void onVolume(String clientId, int volume);

    void onAddVolume(String clientId);

    void onSubVolume(String clientId);

    void onSpeed(String clientId, float speed);
}
