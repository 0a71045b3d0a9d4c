package com.zaltatro.cast.common.api;

import com.zaltatro.cast.common.sink.CastInfo;

/**
 * Play commands from a sender. The volume and speed commands have empty defaults because not every
 * protocol sends them.
 */
public interface IActionListener {
    void onSetUrlSuccess(CastInfo castInfo);

    void onPlay(float speed);

    void onPause();

    void onStop();

    void onSeek(long position, int skipFrames);

    void onVolume(int volume);

    default void onAddVolume() {
    }

    default void onSubVolume() {
    }

    default void onSpeed(float speed) {
    }
}
