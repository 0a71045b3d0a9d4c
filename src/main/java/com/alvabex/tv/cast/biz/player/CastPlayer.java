/*
 * Abstracts a cast player so callers can drive either on-demand playback through a SimpleMediaView
 * or live playback through a CastLiveView. It covers URL setup, transport controls, state and
 * progress queries, volume, danmaku settings and source resolution info. Listeners are added and
 * removed as a pair: a video play listener together with a live state listener.
 */
package com.alvabex.tv.cast.biz.player;

import com.bytedance.ott.common.bean.PlayState;
import com.bytedance.ott.common.bean.ResolutionInfo;
import com.bytedance.ott.common.bean.VideoInfo2;
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting;
import com.alvabex.tv.cast.biz.live.CastLiveView;
import com.alvabex.tv.cast.biz.live.LiveStateListener;
import com.ss.android.videoshop.api.IVideoPlayListener;
import com.ss.android.videoshop.mediaview.SimpleMediaView;

/**
 * 投屏播放器抽象接口
 */
public interface CastPlayer {

    /**
     * 返回ui层view
     */
    SimpleMediaView getMediaView();

    CastLiveView getLiveView();

    /**
     * 设置视频地址
     */
    void setUrl(String videoUrl);

    /**
     * 播放控制：如播放，停止，暂停等
     */
    void pause();

    void stop();

    PlayState queryPlayState(boolean isProjectional, boolean isPreparing);

    void resume();

    void seekTo(long position);

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();

    void setVolume(float volumeLevel);

    boolean canReadProgress(boolean loading);

    void setDanmakuSetting(DanmakuSetting danmakuSetting);

    ResolutionInfo getSourceInfo(VideoInfo2 videoInfo);

    /**
     * 监听回调
     */
    void addPlayListener(IVideoPlayListener videoPlayListener, LiveStateListener liveStateListener);

    /**
     * Takes the same listener pair passed to addPlayListener.
     */
    void removePlayListener(IVideoPlayListener videoPlayListener, LiveStateListener liveStateListener);

}
