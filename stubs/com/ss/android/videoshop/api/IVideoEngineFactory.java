// Stand-in for the player framework's engine factory (com.ss.android.videoshop.api.IVideoEngineFactory): the media view
// asks it for each new engine, lets it set options before play, and tells it of the release.
package com.ss.android.videoshop.api;

import android.content.Context;

import com.ss.android.videoshop.context.VideoContext;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.ttvideoengine.TTVideoEngine;

public interface IVideoEngineFactory {
    TTVideoEngine newVideoEngine(Context context, int type, PlayEntity playEntity, VideoContext videoContext);

    void onPrePlay(TTVideoEngine videoEngine, PlayEntity playEntity, int type, VideoContext videoContext);

    void onRelease();
}
