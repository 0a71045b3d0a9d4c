// Stand-in for the live SDK's pool of pre-pulled players (com.bytedance.android.live.livepullstream.api
// .LivePlayerClientPool): the rooms PrePullStreamController pulled ahead, with their pull bundles, until released or
// taken by PureLiveService.start.
package com.bytedance.android.live.livepullstream.api;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class LivePlayerClientPool {
    private static final Map<Long, Bundle> prePulled = new LinkedHashMap<>();

    public static synchronized void stopAndRelease(long roomId, String anchorId, Object extra) {
        prePulled.remove(roomId);
    }

    /** The pre-pulled rooms, in pull order, with their bundles. */
    public static synchronized Map<Long, Bundle> getPrePulled() {
        return new LinkedHashMap<>(prePulled);
    }

    public static synchronized void put(long roomId, Bundle bundle) {
        prePulled.put(roomId, bundle);
    }

    /** Takes the room's pre-pulled player, if any. */
    public static synchronized Bundle take(long roomId) {
        return prePulled.remove(roomId);
    }
}
