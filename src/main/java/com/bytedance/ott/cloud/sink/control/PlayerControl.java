/*
 * Declares the playback commands and queries a sink exposes: transport control, position, duration
 * and state reads, and settings for volume, speed, danmaku and resolution. connect ties a
 * VideoInfo2 to a CloudDevice.
 */
package com.bytedance.ott.cloud.sink.control;

import com.bytedance.ott.common.bean.CloudDevice;
import com.bytedance.ott.common.bean.PlayState;
import com.bytedance.ott.common.bean.VideoInfo2;
import com.bytedance.ott.common.bean.ResolutionInfo;
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting;

public interface PlayerControl {

    void release();

    void seekTo(long seekTime);

    void pause();

    void reset();

    void start();

    void stop();

    void resume();

    long getDuration();

    // 获取当前进度
    long getCurrentPosition();

    // 获取视频当前状态
    PlayState getPlayState();

    void connect(VideoInfo2 videoInfo, CloudDevice device);

    void setVolume(int volume);

    // 设置倍速播放
    void setSpeed(float speed);

    void setDanmakuSetting(DanmakuSetting danmakuSetting);

    void setSource(String resolution);

    ResolutionInfo getResolution();
}
