// Stand-in for the live SDK's stream pre-pull (com.bytedance.android.livesdk.player.PrePullStreamController): records
// the room and its pull bundle (anchor_id, live.intent.extra.PULL_STREAM_DATA, ...STREAM_TYPE,
// ...PULL_DEFAULT_RESOLUTION) in LivePlayerClientPool; nothing is fetched.
package com.bytedance.android.livesdk.player;

import android.os.Bundle;

import com.bytedance.android.live.livepullstream.api.LivePlayerClientPool;

public class PrePullStreamController {
    public static void prePullStream(long roomId, Bundle bundle) {
        LivePlayerClientPool.put(roomId, bundle);
    }
}
