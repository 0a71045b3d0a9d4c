// Stand-in for the player framework's state inquirer (com.ss.android.videoshop.api.VideoStateInquirer).
package com.ss.android.videoshop.api;

import java.util.Map;

public interface VideoStateInquirer {
    boolean isReleased();

    boolean isPlaying();

    boolean isPaused();

    boolean isVideoPlayCompleted();

    int getCurrentPosition();

    int getDuration();

    String getEngineInfo();

    long getHitCacheSize();

    /** Elapsed-realtime stamps of time_play, time_engine_play, time_onprepared and time_render_start. */
    Map<String, Long> getPlayConsumeMap();
}
