// Stand-in for the player framework's player layout (com.ss.android.videoshop.mediaview.LayerHostMediaLayout): it holds
// the layers (BaseVideoLayerHost) and drives one engine (TTVideoEngine stand-in) for the play entity. play() of a new
// entity sends layer event 100, gets an engine from the factory (onPrePlay, onEngineInitPlay, start position, speed),
// sends 104 and plays; the engine's callbacks become layer events and play-listener calls, layers first: prepared
// (111, onPrepared), playing (105, onVideoPlay, then 200 every 500 ms while playing), first frame (112,
// onRenderStart), paused (106, onVideoPause), completed (102, onVideoCompleted), error (113 with the Error, onError).
// play() of an equal entity resumes it. release() sends PreReleaseEvent (115), releases the engine, sends 101 and,
// unless the video context says otherwise, hides the layout. Commands 207 play and 208 pause. Engine reuse is only
// recorded: each new entity gets a new engine.
package com.ss.android.videoshop.mediaview;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ss.android.videoshop.api.IVideoControllerMonitor;
import com.ss.android.videoshop.api.IVideoEngineFactory;
import com.ss.android.videoshop.api.IVideoPlayListener;
import com.ss.android.videoshop.api.PlaySettingsExecutor;
import com.ss.android.videoshop.api.VideoShop;
import com.ss.android.videoshop.api.VideoStateInquirer;
import com.ss.android.videoshop.command.IVideoLayerCommand;
import com.ss.android.videoshop.context.VideoContext;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.event.CommonLayerEvent;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.event.PreReleaseEvent;
import com.ss.android.videoshop.layer.ILayer;
import com.ss.android.videoshop.layer.stub.BaseVideoLayerHost;
import com.ss.android.videoshop.settings.PlaySettings;
import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.utils.Error;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LayerHostMediaLayout extends FrameLayout implements BaseVideoLayerHost.IVideoLayerHostProxy {
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final RelativeLayout layerRoot;
    private final BaseVideoLayerHost layerHost = new BaseVideoLayerHost();
    private final List<IVideoPlayListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Long> playConsumeMap = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            notifyEvent(new CommonLayerEvent(200));
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    private PlayEntity playEntity;
    private PlayEntity playingEntity;
    private TTVideoEngine engine;
    private IVideoEngineFactory engineFactory;
    private boolean engineReuse;
    private PlaybackParams playbackParams;
    private boolean started;
    private boolean released = true;
    private boolean completed;
    private int videoWidth;
    private int videoHeight;

    private final VideoStateInquirer stateInquirer = new VideoStateInquirer() {
        @Override
        public boolean isReleased() {
            return released;
        }

        @Override
        public boolean isPlaying() {
            return LayerHostMediaLayout.this.isPlaying();
        }

        @Override
        public boolean isPaused() {
            return LayerHostMediaLayout.this.isPaused();
        }

        @Override
        public boolean isVideoPlayCompleted() {
            return completed;
        }

        @Override
        public int getCurrentPosition() {
            return LayerHostMediaLayout.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return LayerHostMediaLayout.this.getDuration();
        }

        @Override
        public String getEngineInfo() {
            if (engine == null) {
                return "";
            }
            return "engine=TTVideoEngine stand-in\n\turl=" + (playingEntity == null ? "" : playingEntity.getVideoUrl())
                    + "\n\tstate=" + engine.getPlaybackState() + "\n\tposition=" + engine.getCurrentPlaybackTime()
                    + "/" + engine.getDuration() + "\n\tsize=" + videoWidth + "x" + videoHeight
                    + "\n\treuse=" + engineReuse;
        }

        @Override
        public long getHitCacheSize() {
            return 0;
        }

        @Override
        public Map<String, Long> getPlayConsumeMap() {
            return new HashMap<>(playConsumeMap);
        }
    };

    public LayerHostMediaLayout(Context context) {
        super(context);
        VideoShop.init(context);
        layerRoot = new RelativeLayout(context);
        addView(layerRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layerHost.setHostProxy(this);
    }

    public void addLayers(ILayer[] layers) {
        layerHost.addLayers(layers);
    }

    public void removeLayer(int zIndex) {
        layerHost.removeLayer(zIndex);
    }

    public ILayer getLayer(int zIndex) {
        return layerHost.getLayer(zIndex);
    }

    public boolean notifyEvent(IVideoLayerEvent event) {
        return layerHost.notifyEvent(event);
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setPlayEntity(PlayEntity playEntity) {
        this.playEntity = playEntity;
    }

    public void setVideoEngineFactory(IVideoEngineFactory factory) {
        engineFactory = factory;
    }

    public void setEngineReuse(boolean reuse) {
        engineReuse = reuse;
    }

    public PlaybackParams getPlaybackParams() {
        return playbackParams;
    }

    public void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
        if (engine != null) {
            engine.setPlaybackParams(params);
        }
    }

    public void play() {
        PlayEntity entity = playEntity;
        if (entity == null) {
            return;
        }
        if (engine != null && !released && entity.equals(playingEntity)) {
            if (completed) {
                completed = false;
                engine.seekTo(0);
            }
            engine.play();
            return;
        }
        if (!released) {
            release();
        }
        playingEntity = entity;
        released = false;
        started = true;
        completed = false;
        playConsumeMap.clear();
        setVisibility(VISIBLE);
        playConsumeMap.put("time_play", SystemClock.elapsedRealtime());
        notifyEvent(new CommonLayerEvent(100));
        VideoContext videoContext = VideoContext.getVideoContext(getContext());
        TTVideoEngine newEngine = engineFactory == null ? null
                : engineFactory.newVideoEngine(getContext(), 0, entity, videoContext);
        engine = newEngine != null ? newEngine : new TTVideoEngine(getContext(), 0, new HashMap<>());
        engine.setListener(new EngineListener(engine));
        engine.setDirectURL(entity.getVideoUrl());
        if (engineFactory != null) {
            engineFactory.onPrePlay(engine, entity, 0, videoContext);
        }
        for (IVideoPlayListener listener : listeners) {
            listener.onEngineInitPlay(stateInquirer, entity);
        }
        engine.setStartTime((int) entity.getStartPosition());
        if (playbackParams != null) {
            engine.setPlaybackParams(playbackParams);
        }
        notifyEvent(new CommonLayerEvent(104));
        playConsumeMap.put("time_engine_play", SystemClock.elapsedRealtime());
        engine.play();
    }

    public void pause() {
        if (engine != null && !released) {
            engine.pause();
        }
    }

    public void seekTo(long position) {
        if (engine != null && !released) {
            completed = false;
            engine.seekTo((int) position);
        }
    }

    public void release() {
        if (released) {
            return;
        }
        handler.removeCallbacks(progress);
        notifyEvent(new PreReleaseEvent(playingEntity));
        if (engine != null) {
            engine.release();
            engine = null;
        }
        if (engineFactory != null) {
            engineFactory.onRelease();
        }
        released = true;
        started = false;
        completed = false;
        notifyEvent(new CommonLayerEvent(101));
        VideoContext videoContext = VideoContext.getVideoContext(getContext());
        if (videoContext != null && videoContext.isHideHostWhenRelease()) {
            setVisibility(INVISIBLE);
        }
    }

    public boolean isPlaying() {
        return engine != null && !released && engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_PLAYING;
    }

    public boolean isPaused() {
        return engine != null && !released && engine.getPlaybackState() == TTVideoEngine.PLAYBACK_STATE_PAUSED;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isPlayCompleted() {
        return completed;
    }

    public int getCurrentPosition() {
        return engine == null ? 0 : engine.getCurrentPlaybackTime();
    }

    public int getDuration() {
        return engine == null ? 0 : engine.getDuration();
    }

    @Override
    public Lifecycle getObservedLifecycle() {
        return null;
    }

    @Override
    public PlaySettings getPlaySettings() {
        return playEntity == null ? null : playEntity.getPlaySettings();
    }

    @Override
    public PlaySettingsExecutor getPlaySettingsExecutor() {
        return null;
    }

    @Override
    public ViewGroup getLayerRootContainer() {
        return layerRoot;
    }

    @Override
    public ViewGroup getLayerForePlayContainer() {
        return layerRoot;
    }

    @Override
    public ViewGroup getLayerMainContainer() {
        return layerRoot;
    }

    @Override
    public PlayEntity getPlayEntity() {
        return playEntity;
    }

    @Override
    public PlayEntity getBindPlayEntity() {
        return playingEntity;
    }

    /** 207 plays, 208 pauses; other commands are not the player's. */
    @Override
    public void execCommand(IVideoLayerCommand layerCommand) {
        if (layerCommand == null) {
            return;
        }
        if (layerCommand.getCommand() == 207) {
            play();
        } else if (layerCommand.getCommand() == 208) {
            pause();
        }
    }

    @Override
    public void registerVideoMonitor(IVideoControllerMonitor monitor) {
    }

    @Override
    public void unregisterVideoMonitor(IVideoControllerMonitor monitor) {
    }

    @Override
    public void registerVideoPlayListener(IVideoPlayListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unregisterVideoPlayListener(IVideoPlayListener listener) {
        listeners.remove(listener);
    }

    @Override
    public VideoStateInquirer getVideoStateInquirer() {
        return stateInquirer;
    }

    @Override
    public boolean isDispatchingEvent() {
        return false;
    }

    /** Turns one engine's callbacks into layer events and play-listener calls; stale engines are ignored. */
    private class EngineListener implements VideoEngineListener {
        private final TTVideoEngine owner;

        EngineListener(TTVideoEngine owner) {
            this.owner = owner;
        }

        @Override
        public void onPrepared(TTVideoEngine e) {
            if (owner != engine) {
                return;
            }
            playConsumeMap.put("time_onprepared", SystemClock.elapsedRealtime());
            notifyEvent(new CommonLayerEvent(111));
            for (IVideoPlayListener listener : listeners) {
                listener.onPrepared(stateInquirer, playingEntity);
            }
        }

        @Override
        public void onRenderStart(TTVideoEngine e) {
            if (owner != engine) {
                return;
            }
            playConsumeMap.put("time_render_start", SystemClock.elapsedRealtime());
            notifyEvent(new CommonLayerEvent(112));
            for (IVideoPlayListener listener : listeners) {
                listener.onRenderStart(stateInquirer, playingEntity);
            }
        }

        @Override
        public void onPlaybackStateChanged(TTVideoEngine e, int state) {
            if (owner != engine) {
                return;
            }
            handler.removeCallbacks(progress);
            if (state == TTVideoEngine.PLAYBACK_STATE_PLAYING) {
                handler.postDelayed(progress, PROGRESS_INTERVAL_MS);
                notifyEvent(new CommonLayerEvent(105));
                for (IVideoPlayListener listener : listeners) {
                    listener.onVideoPlay(stateInquirer, playingEntity);
                }
            } else if (state == TTVideoEngine.PLAYBACK_STATE_PAUSED) {
                notifyEvent(new CommonLayerEvent(106));
                for (IVideoPlayListener listener : listeners) {
                    listener.onVideoPause(stateInquirer, playingEntity);
                }
            }
        }

        @Override
        public void onCompletion(TTVideoEngine e) {
            if (owner != engine) {
                return;
            }
            handler.removeCallbacks(progress);
            completed = true;
            notifyEvent(new CommonLayerEvent(102));
            for (IVideoPlayListener listener : listeners) {
                listener.onVideoCompleted(stateInquirer, playingEntity);
            }
        }

        @Override
        public void onError(Error error) {
            if (owner != engine) {
                return;
            }
            handler.removeCallbacks(progress);
            notifyEvent(new CommonLayerEvent(113, error));
            for (IVideoPlayListener listener : listeners) {
                listener.onError(stateInquirer, playingEntity, error);
            }
        }
    }
}
