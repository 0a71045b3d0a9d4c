// Stand-in for the host's lifecycle video handler: pauses the video when its screen pauses, resumes it on resume if
// it was playing then, and releases it on stop.
package com.alvabex.tv.plugin.video.video;

import android.arch.lifecycle.LifecycleOwner;

import com.ss.android.videoshop.api.LifeCycleVideoHandler;
import com.ss.android.videoshop.context.VideoContext;
import com.ss.android.videoshop.mediaview.SimpleMediaView;

public class AutoReleaseResumeLifeCycleVideoHandler implements LifeCycleVideoHandler {
    protected final VideoContext videoContext;
    private boolean pausedByLifecycle;

    public AutoReleaseResumeLifeCycleVideoHandler(VideoContext videoContext) {
        this.videoContext = videoContext;
    }

    @Override
    public void onLifeCycleOnStart(LifecycleOwner owner, VideoContext videoContext) {
    }

    @Override
    public void onLifeCycleOnResume(LifecycleOwner owner, VideoContext videoContext) {
        if (pausedByLifecycle && videoContext != null) videoContext.play();
        pausedByLifecycle = false;
    }

    @Override
    public void onLifeCycleOnPause(LifecycleOwner owner, VideoContext videoContext) {
        SimpleMediaView view = videoContext == null ? null : videoContext.getSimpleMediaView();
        if (view != null && view.isPlaying()) {
            videoContext.pause();
            pausedByLifecycle = true;
        }
    }

    @Override
    public void onLifeCycleOnStop(LifecycleOwner owner, VideoContext videoContext) {
        pausedByLifecycle = false;
        if (videoContext != null) videoContext.release();
    }
}
