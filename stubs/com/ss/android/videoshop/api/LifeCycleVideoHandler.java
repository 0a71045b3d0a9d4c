// Stand-in for the player framework's lifecycle handler (com.ss.android.videoshop.api.LifeCycleVideoHandler):
// VideoContext.registerLifeCycleVideoHandler calls it on the owner's start, resume, pause and stop. The host's
// AutoReleaseResumeLifeCycleVideoHandler implements it.
package com.ss.android.videoshop.api;

import android.arch.lifecycle.LifecycleOwner;

import com.ss.android.videoshop.context.VideoContext;

public interface LifeCycleVideoHandler {
    void onLifeCycleOnStart(LifecycleOwner owner, VideoContext videoContext);

    void onLifeCycleOnResume(LifecycleOwner owner, VideoContext videoContext);

    void onLifeCycleOnPause(LifecycleOwner owner, VideoContext videoContext);

    void onLifeCycleOnStop(LifecycleOwner owner, VideoContext videoContext);
}
