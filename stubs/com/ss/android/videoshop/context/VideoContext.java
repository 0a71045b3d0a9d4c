// Stand-in for the player framework's per-activity video context (com.ss.android.videoshop.context.VideoContext): one
// per activity, it knows the media view that plays last, plays, pauses and releases it, routes remote keys to it
// (unless in focus mode, when keys go to the focused views), and calls lifecycle handlers on the owner's start,
// resume, pause and stop.
package com.ss.android.videoshop.context;

import android.app.Activity;
import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;

import com.ss.android.videoshop.api.LifeCycleVideoHandler;
import com.ss.android.videoshop.mediaview.SimpleMediaView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public class VideoContext {
    private static final Map<Context, VideoContext> contexts = new WeakHashMap<>();

    private WeakReference<SimpleMediaView> mediaView = new WeakReference<>(null);
    private boolean focusMode;
    private boolean hideHostWhenRelease = true;
    private boolean useCurrentPlaybackTimeAsync;

    /** The context of the activity that context belongs to (or of the application when there is none). */
    public static VideoContext getVideoContext(Context context) {
        if (context == null) {
            return null;
        }
        Context key = context;
        while (!(key instanceof Activity) && key instanceof ContextWrapper
                && ((ContextWrapper) key).getBaseContext() != null) {
            key = ((ContextWrapper) key).getBaseContext();
        }
        if (!(key instanceof Activity)) {
            key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        synchronized (contexts) {
            VideoContext videoContext = contexts.get(key);
            if (videoContext == null) {
                videoContext = new VideoContext();
                contexts.put(key, videoContext);
            }
            return videoContext;
        }
    }

    /** In focus mode remote keys go to the focused views, not to the media view's layers. */
    public void setFocusModeState(boolean focusMode) {
        this.focusMode = focusMode;
    }

    public void setHideHostWhenRelease(boolean hide) {
        hideHostWhenRelease = hide;
    }

    public boolean isHideHostWhenRelease() {
        return hideHostWhenRelease;
    }

    public void setUseCurrentPlaybackTimeAsync(boolean async) {
        useCurrentPlaybackTimeAsync = async;
    }

    public void registerLifeCycleVideoHandler(Lifecycle lifecycle, final LifeCycleVideoHandler handler) {
        if (lifecycle == null || handler == null) {
            return;
        }
        lifecycle.addObserver((GenericLifecycleObserver) (owner, event) -> {
            switch (event) {
                case ON_START:
                    handler.onLifeCycleOnStart(owner, this);
                    break;
                case ON_RESUME:
                    handler.onLifeCycleOnResume(owner, this);
                    break;
                case ON_PAUSE:
                    handler.onLifeCycleOnPause(owner, this);
                    break;
                case ON_STOP:
                    handler.onLifeCycleOnStop(owner, this);
                    break;
                default:
                    break;
            }
        });
    }

    /** Called by a media view when it takes an entity or starts to play. */
    public void setSimpleMediaView(SimpleMediaView view) {
        mediaView = new WeakReference<>(view);
    }

    public SimpleMediaView getSimpleMediaView() {
        return mediaView.get();
    }

    public void play() {
        SimpleMediaView view = mediaView.get();
        if (view != null) {
            view.play();
        }
    }

    public void pause() {
        SimpleMediaView view = mediaView.get();
        if (view != null) {
            view.pause();
        }
    }

    public void release() {
        SimpleMediaView view = mediaView.get();
        if (view != null) {
            view.release();
        }
    }

    public boolean isPaused() {
        SimpleMediaView view = mediaView.get();
        return view != null && view.isPaused();
    }

    /** True when the current media view took the key; never in focus mode. */
    public boolean dispatchKeyEvent(KeyEvent event) {
        SimpleMediaView view = mediaView.get();
        return !focusMode && view != null && event != null && view.dispatchRemoteKey(event);
    }
}
