/*
 * Sink-side player contract. play2 and play3 load a video onto a device, play3 with a start
 * position. The other methods cover transport control, state, duration and position queries, and
 * settings such as speed, volume and danmaku. PlayerControlDefaults holds a static helper that
 * applies a mask of omitted arguments before delegating to play2.
 */
package com.bytedance.ott.sink.api;

import com.bytedance.ott.common.api.spi.Device2;
import com.bytedance.ott.common.bean.PlayState;
import com.bytedance.ott.common.bean.VideoInfo2;
import com.bytedance.ott.common.bean.ResolutionInfo;
import com.bytedance.ott.common_entity.danmaku.DanmakuSetting;

public interface PlayerControl {

    void play2(VideoInfo2 videoInfo, Device2 device);

    /**
     * Lets callers pass a bit mask of omitted arguments instead of every value.
     */
    public static final class PlayerControlDefaults {

        // Bit 2 of the mask means the device argument was omitted and defaults to null.
        public static void play2(PlayerControl playerControl, VideoInfo2 videoInfo, Device2 device, int mask, Object reserved) {
            // A non-null final argument throws UnsupportedOperationException; only null proceeds.
            if (reserved != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: play");
            } else {
                // For example, mask 2 passes null as device, and mask 0 passes the given device.
                // No other bit is checked.
                playerControl.play2(videoInfo, (mask & 2) != 0 ? null : device);
            }
        }
    }

    void play3(Device2 device, VideoInfo2 videoInfo, int seekPosition);

    void pause();

    void resume();

    void stop();

    void start();

    void seekTo(long seekPosition);

    PlayState getPlayState();

    long getDuration();

    long getCurrentPosition();

    void release();

    void setSpeed(float speed);

    void setDanmakuSetting(DanmakuSetting danmakuSetting);

    void setVolume(int volume);

    ResolutionInfo getPlaybackInfo();

    void reset();

    void setSource(String url);
}
