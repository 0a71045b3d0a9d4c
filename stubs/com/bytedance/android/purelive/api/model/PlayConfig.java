// Stand-in for the live SDK's player settings (com.bytedance.android.purelive.api.model.PlayConfig): the start quality,
// decoder and display choices, and the message-fetch switches.
package com.bytedance.android.purelive.api.model;

import com.bytedance.android.livesdkapi.depend.model.live.LiveCoreSDKData;

public class PlayConfig {
    private final LiveCoreSDKData.Quality quality;
    private final boolean hardwareDecode;
    private final boolean asyncCodec;
    private final boolean debug;
    private final boolean pixelAlign;
    private final boolean forbidDummySurface;
    private final boolean enableSurfaceView;
    private final int displayMode;
    private int aid;
    private int sceneId;
    private String castUrl;
    private boolean noFetchMessage;
    private boolean neverFetchMessage;
    private boolean calibrationAudioType;
    private boolean calibrationAudioPts;
    private boolean queryWinsize;
    private boolean lowerDevice;

    public PlayConfig(LiveCoreSDKData.Quality quality, boolean hardwareDecode, boolean asyncCodec, boolean debug,
                      boolean pixelAlign, boolean forbidDummySurface, boolean enableSurfaceView, int displayMode) {
        this.quality = quality;
        this.hardwareDecode = hardwareDecode;
        this.asyncCodec = asyncCodec;
        this.debug = debug;
        this.pixelAlign = pixelAlign;
        this.forbidDummySurface = forbidDummySurface;
        this.enableSurfaceView = enableSurfaceView;
        this.displayMode = displayMode;
    }

    public LiveCoreSDKData.Quality getQuality() {
        return quality;
    }

    public void castEventInfo(int aid, int sceneId, String castUrl) {
        this.aid = aid;
        this.sceneId = sceneId;
        this.castUrl = castUrl;
    }

    public void noFetchMessage(boolean noFetch) {
        noFetchMessage = noFetch;
    }

    public void neverFetchMessage(boolean neverFetch) {
        neverFetchMessage = neverFetch;
    }

    /** False when either switch turned the room's message fetch off. */
    public boolean isFetchMessage() {
        return !noFetchMessage && !neverFetchMessage;
    }

    public void enableCalibrationAudioType(boolean enable) {
        calibrationAudioType = enable;
    }

    public void enableCalibrationAudioPts(boolean enable) {
        calibrationAudioPts = enable;
    }

    public void enableQueryWinsize(boolean enable) {
        queryWinsize = enable;
    }

    public void isLowerDevice(boolean lower) {
        lowerDevice = lower;
    }
}
