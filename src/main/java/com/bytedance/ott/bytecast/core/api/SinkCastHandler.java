package com.bytedance.ott.bytecast.core.api;

import com.bytedance.ott.common.api.spi.Device2;
import com.bytedance.ott.common.bean.PlayState;
import com.bytedance.ott.common.bean.VideoInfo2;
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting;

/**
 * The player as the byte-cast sink drives it.
 */
public interface SinkCastHandler {
    void play();

    void play(VideoInfo2 playInfo, Device2 device);

    void pause();

    void resume();

    void stop();

    void release();

    void reset();

    void seek(long position);

    void setSource(String resolution);

    void setDanmakuSetting(DanmakuSetting danmakuSetting);

    void dispatch(Device2 device, VideoInfo2 playInfo);

    void setSpeed(float speed);

    void setVolume(int volume);

    // A source's volume step up and down: play() and reset() are their names where the player is bound (the wrapper
    // hands them to the player control's start() and reset(), which step the volume).
    default void addVolume() {
        play();
    }

    default void subVolume() {
        reset();
    }

    long getDuration();

    long getCurrentPosition();

    PlayState getPlayState();
}
