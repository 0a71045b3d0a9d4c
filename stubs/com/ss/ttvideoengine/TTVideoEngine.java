// Stand-in for the video engine (com.ss.ttvideoengine.TTVideoEngine). It decodes nothing: it keeps the play state
// (URL, options, playing or paused, position from the clock, seek, speed) and calls its VideoEngineListener on the
// main looper as a player would: play() → onPrepared, PLAYING, onRenderStart (the first frame) once the main looper
// runs; pause()/play() → PAUSED/PLAYING at once; onCompletion when the position reaches a known duration; onError for
// an empty URL. A test or the example host reports what the demuxer or network would through setMediaInfo and
// notifyError. addTask keeps the preload tasks in a list (getPreloadTasks).
package com.ss.ttvideoengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.utils.Error;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Playback position is reckoned from the uptime clock, not from decoded frames: while PLAYING it
 * is basePosition plus elapsed time times speed, capped at a known duration, so each state change,
 * seek or speed change first folds the elapsed time into basePosition and restarts the clock.
 */
public class TTVideoEngine {
    public static final int PLAYBACK_STATE_STOPPED = 0;
    public static final int PLAYBACK_STATE_PLAYING = 1;
    public static final int PLAYBACK_STATE_PAUSED = 2;
    public static final int PLAYBACK_STATE_ERROR = 3;
    /** Error code reported when play() finds no URL to open. */
    public static final int ERROR_NO_URL = -499988;
    private static final String TAG = "TTVideoEngine";
    /**
     * Unlike the real engine's preloader, addTask fetches nothing here; it only appends to this
     * static list, which every engine shares and nothing clears.
     */
    private static final List<PreloaderURLItem> preloadTasks = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int type;
    private final Map<String, Object> params;
    private final Map<Integer, Integer> intOptions = new HashMap<>();
    private final Map<Integer, Float> floatOptions = new HashMap<>();
    private final Map<Integer, Object> customInfo = new HashMap<>();
    private String cacheDir;
    private boolean asyncInit;
    private int asyncInitCodecType;
    private String url;
    private String dataLoaderKey;
    private VideoEngineListener listener;
    private int state = PLAYBACK_STATE_STOPPED;
    private boolean preparing;
    private boolean prepared;
    private boolean playWhenPrepared;
    private boolean released;
    private int startTime;
    private long basePosition;
    private long clockStart;
    private float speed = 1f;
    private int duration;
    private int videoWidth;
    private int videoHeight;
    private final Runnable completion = this::complete;

    public TTVideoEngine(Context context, int type, Map<String, Object> params) {
        this.type = type;
        this.params = params;
        log("new engine type=" + type + " params=" + params);
    }

    public static void addTask(PreloaderURLItem item) {
        synchronized (preloadTasks) {
            preloadTasks.add(item);
        }
        TTVideoEngineLog.d(TAG, "preload task " + item.key + " size=" + item.preloadSize);
    }

    /** The preload tasks added so far, oldest first. */
    public static List<PreloaderURLItem> getPreloadTasks() {
        synchronized (preloadTasks) {
            return new ArrayList<>(preloadTasks);
        }
    }

    /**
     * The int and float options, async-init settings, custom info and cache dir are stored but
     * never read here, so unlike on the real engine they change nothing about playback.
     */
    public void setIntOption(int key, int value) {
        intOptions.put(key, value);
    }

    public void setFloatOption(int key, float value) {
        floatOptions.put(key, value);
    }

    public void setAsyncInit(boolean enable, int codecType) {
        asyncInit = enable;
        asyncInitCodecType = codecType;
    }

    public void setCustomInfo(int key, Object info) {
        customInfo.put(key, info);
    }

    public void setDefaultFileCacheDir(String dir) {
        cacheDir = dir;
    }

    public void setDirectURL(String url) {
        this.url = url;
    }

    public void setDirectUrlUseDataLoader(String url, String key) {
        this.url = url;
        this.dataLoaderKey = key;
    }

    public void setStartTime(int ms) {
        startTime = ms;
    }

    public void setListener(VideoEngineListener listener) {
        this.listener = listener;
    }

    public void setPlaybackParams(PlaybackParams playbackParams) {
        if (playbackParams == null) {
            return;
        }
        basePosition = position();
        clockStart = SystemClock.uptimeMillis();
        speed = playbackParams.getSpeed();
        scheduleCompletion();
        log("speed " + speed);
    }

    public void play() {
        if (released) {
            return;
        }
        playWhenPrepared = true;
        if (!prepared) {
            if (preparing) {
                return;
            }
            preparing = true;
            log("prepare " + url + (dataLoaderKey != null ? " (data loader " + dataLoaderKey + ")" : ""));
            if (TextUtils.isEmpty(url)) {
                handler.post(() -> notifyError(new Error(ERROR_NO_URL, ERROR_NO_URL, "no url")));
                return;
            }
            handler.post(this::onPrepared);
            return;
        }
        if (state == PLAYBACK_STATE_PAUSED || state == PLAYBACK_STATE_STOPPED) {
            if (duration > 0 && basePosition >= duration) {
                basePosition = 0;
            }
            setState(PLAYBACK_STATE_PLAYING);
        }
    }

    public void pause() {
        playWhenPrepared = false;
        if (state == PLAYBACK_STATE_PLAYING) {
            setState(PLAYBACK_STATE_PAUSED);
        }
    }

    public void seekTo(int ms) {
        basePosition = Math.max(0, duration > 0 ? Math.min(ms, duration) : ms);
        clockStart = SystemClock.uptimeMillis();
        scheduleCompletion();
        log("seek " + ms);
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        state = PLAYBACK_STATE_STOPPED;
        log("release");
    }

    public int getPlaybackState() {
        return state;
    }

    public int getCurrentPlaybackTime() {
        return (int) position();
    }

    public int getDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** Stand-in only: the duration (0 = unknown, never completes) and picture size the demuxer would find. */
    public void setMediaInfo(int durationMs, int width, int height) {
        duration = durationMs;
        videoWidth = width;
        videoHeight = height;
        scheduleCompletion();
    }

    /** Stand-in only: reports a decoder or network error, as the player would. */
    public void notifyError(Error error) {
        handler.removeCallbacks(completion);
        basePosition = position();
        preparing = false;
        state = PLAYBACK_STATE_ERROR;
        log("error " + error);
        if (listener != null) {
            listener.onError(error);
        }
    }

    private void onPrepared() {
        preparing = false;
        prepared = true;
        basePosition = startTime;
        log("prepared");
        if (listener != null) {
            listener.onPrepared(this);
        }
        if (released || !playWhenPrepared) {
            state = PLAYBACK_STATE_PAUSED;
            return;
        }
        setState(PLAYBACK_STATE_PLAYING);
        log("render start");
        if (listener != null) {
            listener.onRenderStart(this);
        }
    }

    private void setState(int newState) {
        basePosition = position();
        clockStart = SystemClock.uptimeMillis();
        state = newState;
        scheduleCompletion();
        log("state " + newState + " at " + basePosition);
        if (listener != null) {
            listener.onPlaybackStateChanged(this, newState);
        }
    }

    private long position() {
        if (state != PLAYBACK_STATE_PLAYING) {
            return basePosition;
        }
        long pos = basePosition + (long) ((SystemClock.uptimeMillis() - clockStart) * speed);
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (state == PLAYBACK_STATE_PLAYING && duration > 0 && speed > 0) {
            // Completion here is a timer rather than the end of the stream: a duration of 10000, a
            // position of 4000 and a speed of 2 give a delay of (10000 - 4000) / 2 = 3000 ms.
            handler.postDelayed(completion, (long) Math.max(0, (duration - position()) / speed));
        }
    }

    private void complete() {
        basePosition = duration;
        state = PLAYBACK_STATE_STOPPED;
        log("completion");
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    private void log(String msg) {
        TTVideoEngineLog.d(TAG, msg);
    }
}
