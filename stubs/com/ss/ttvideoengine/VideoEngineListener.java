// Stand-in for the video engine's listener (com.ss.ttvideoengine.VideoEngineListener), which the player framework
// stand-in (videoshop LayerHostMediaLayout) sets on each engine.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

public interface VideoEngineListener {
    void onPrepared(TTVideoEngine engine);

    void onRenderStart(TTVideoEngine engine);

    /** state is one of TTVideoEngine.PLAYBACK_STATE_*. */
    void onPlaybackStateChanged(TTVideoEngine engine, int state);

    void onCompletion(TTVideoEngine engine);

    void onError(Error error);
}
