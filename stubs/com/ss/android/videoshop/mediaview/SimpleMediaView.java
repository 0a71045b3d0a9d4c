// Stand-in for the player framework's media view (com.ss.android.videoshop.mediaview.SimpleMediaView): a FrameLayout
// around one LayerHostMediaLayout (player and layers), registered with its activity's VideoContext when it takes an
// entity or plays. dispatchRemoteKey routes the entity's remote keys: key down → onKeyCodeClick and KeyCodeClickEvent
// (601), held down → onKeyCodeLongPress and KeyCodeLongPressEvent (602) for the long-press list, key up →
// KeyCodeUpEvent (603); the key callback is called before the layers.
package com.ss.android.videoshop.mediaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.ss.android.videoshop.api.IKeyEventCallback;
import com.ss.android.videoshop.api.IVideoEngineFactory;
import com.ss.android.videoshop.api.IVideoPlayListener;
import com.ss.android.videoshop.context.VideoContext;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.event.KeyCodeClickEvent;
import com.ss.android.videoshop.event.KeyCodeLongPressEvent;
import com.ss.android.videoshop.event.KeyCodeUpEvent;
import com.ss.android.videoshop.layer.ILayer;
import com.ss.android.videoshop.layer.stub.BaseVideoLayer;
import com.ss.ttm.player.PlaybackParams;

public class SimpleMediaView extends FrameLayout {
    private final LayerHostMediaLayout layerHostMediaLayout;
    private IKeyEventCallback keyEventCallback;

    public SimpleMediaView(Context context) {
        this(context, null);
    }

    public SimpleMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layerHostMediaLayout = new LayerHostMediaLayout(context);
        addView(layerHostMediaLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LayerHostMediaLayout getLayerHostMediaLayout() {
        return layerHostMediaLayout;
    }

    public PlayEntity getPlayEntity() {
        return layerHostMediaLayout.getPlayEntity();
    }

    public void setPlayEntity(PlayEntity playEntity) {
        layerHostMediaLayout.setPlayEntity(playEntity);
        register();
    }

    public void play() {
        register();
        layerHostMediaLayout.play();
    }

    public void pause() {
        layerHostMediaLayout.pause();
    }

    public void release() {
        layerHostMediaLayout.release();
    }

    public void seekTo(long position) {
        layerHostMediaLayout.seekTo(position);
    }

    public boolean isPaused() {
        return layerHostMediaLayout.isPaused();
    }

    public boolean isPlaying() {
        return layerHostMediaLayout.isPlaying();
    }

    public boolean isStarted() {
        return layerHostMediaLayout.isStarted();
    }

    public boolean isReleased() {
        return layerHostMediaLayout.isReleased();
    }

    public boolean isPlayCompleted() {
        return layerHostMediaLayout.isPlayCompleted();
    }

    public int getCurrentPosition() {
        return layerHostMediaLayout.getCurrentPosition();
    }

    public int getDuration() {
        return layerHostMediaLayout.getDuration();
    }

    public PlaybackParams getPlayBackParams() {
        return layerHostMediaLayout.getPlaybackParams();
    }

    public void setPlayBackParams(PlaybackParams params) {
        layerHostMediaLayout.setPlaybackParams(params);
    }

    public void setEngineReuse(boolean reuse) {
        layerHostMediaLayout.setEngineReuse(reuse);
    }

    public void setVideoEngineFactory(IVideoEngineFactory factory) {
        layerHostMediaLayout.setVideoEngineFactory(factory);
    }

    public void addLayers(BaseVideoLayer... layers) {
        layerHostMediaLayout.addLayers(layers);
    }

    public void removeLayer(int zIndex) {
        layerHostMediaLayout.removeLayer(zIndex);
    }

    public BaseVideoLayer getLayer(int zIndex) {
        ILayer layer = layerHostMediaLayout.getLayer(zIndex);
        return layer instanceof BaseVideoLayer ? (BaseVideoLayer) layer : null;
    }

    public boolean notifyEvent(IVideoLayerEvent event) {
        return layerHostMediaLayout.notifyEvent(event);
    }

    public void setKeyEventCallback(IKeyEventCallback callback) {
        keyEventCallback = callback;
    }

    public void registerVideoPlayListener(IVideoPlayListener listener) {
        layerHostMediaLayout.registerVideoPlayListener(listener);
    }

    public void unregisterVideoPlayListener(IVideoPlayListener listener) {
        layerHostMediaLayout.unregisterVideoPlayListener(listener);
    }

    /** True when the key is one of the entity's remote keys (and so was routed here). */
    public boolean dispatchRemoteKey(KeyEvent event) {
        PlayEntity entity = getPlayEntity();
        if (entity == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        boolean click = entity.getSupportKeyCodeList().contains(keyCode);
        boolean longPress = entity.getSupportLongPressKeyCodeList().contains(keyCode);
        if (!click && !longPress) {
            return false;
        }
        IKeyEventCallback callback = keyEventCallback;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() == 0) {
                if (click) {
                    if (callback != null) {
                        callback.onKeyCodeClick(keyCode);
                    }
                    notifyEvent(new KeyCodeClickEvent(keyCode));
                }
            } else if (longPress) {
                if (callback != null) {
                    callback.onKeyCodeLongPress(keyCode);
                }
                notifyEvent(new KeyCodeLongPressEvent(keyCode));
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            notifyEvent(new KeyCodeUpEvent(keyCode));
        }
        return true;
    }

    private void register() {
        VideoContext videoContext = VideoContext.getVideoContext(getContext());
        if (videoContext != null) {
            videoContext.setSimpleMediaView(this);
        }
    }
}
