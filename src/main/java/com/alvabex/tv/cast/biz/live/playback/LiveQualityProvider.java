/*
 * Contract for live playback: checks whether a video can be played, gives its stream URL, and
 * picks a quality from live info by quality name and value.
 */
package com.alvabex.tv.cast.biz.live.playback;

import com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData;
import com.bytedance.ott.common.bean.LiveInfo;
import com.bytedance.ott.common.bean.VideoInfo2;

public interface LiveQualityProvider {
    boolean isPlayable(VideoInfo2 videoInfo2);

    String getStreamUrl(VideoInfo2 videoInfo2);

    LiveCoreSDKData.Quality selectQuality(LiveInfo liveInfo, String qualityName, String quality);
}
