/*
 * Declares a live playback strategy that exposes the current stream params, switches quality and
 * restarts playback. The nested helpers fill in an omitted boolean argument and then call the
 * interface method.
 */
package com.alvabex.tv.cast.biz.live.strategy;

import com.bytedance.ott.common.bean.CastQualityInfo;
import com.alvabex.tv.cast.biz.live.playback.LiveStreamParams;

public interface LivePlayStrategy {
    LiveStreamParams getLivePlayEntity();

    boolean switchQuality(CastQualityInfo castQualityInfo, boolean z);

    void restart(LiveStreamParams liveStreamParams, boolean z);


    final class LiveStrategyDefaults {
        /**
         * Bit 0x2 of mask means the caller left z out, so it defaults to true. A non-null marker
         * always throws.
         */
        public static boolean switchQuality(LivePlayStrategy livePlayStrategy, CastQualityInfo castQualityInfo, boolean z, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: switchQuality");
            }
            if ((mask & 0x2) != 0) {
                z = true;
            }
            return livePlayStrategy.switchQuality(castQualityInfo, z);
        }

        /**
         * Uses the same mask scheme as switchQuality, but an omitted z defaults to false here.
         */
        public static void restart(LivePlayStrategy livePlayStrategy, LiveStreamParams liveStreamParams, boolean z, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: restart");
            }
            if ((mask & 0x2) != 0) {
                z = false;
            }
            livePlayStrategy.restart(liveStreamParams, z);
        }
    }
}
