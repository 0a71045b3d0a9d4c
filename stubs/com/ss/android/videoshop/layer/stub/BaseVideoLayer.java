// Stand-in for the player framework's base layer (com.ss.android.videoshop.layer.stub.BaseVideoLayer). On register it
// builds its views (onCreateView) into the host's layer container at its z-index; its handler runs handleMsg on the
// main looper; it reaches the player through its host (state, entity, commands, events).
package com.ss.android.videoshop.layer.stub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ss.android.videoshop.api.VideoStateInquirer;
import com.ss.android.videoshop.command.IVideoLayerCommand;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.layer.ILayer;
import com.ss.android.videoshop.layer.ILayerHost;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoLayer implements ILayer {
    protected final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        handleMsg(msg);
        return true;
    });
    private BaseVideoLayerHost host;
    private final List<View> layerViews = new ArrayList<>();

    @Override
    public abstract int getZIndex();

    @Override
    public ArrayList<Integer> getSupportEvents() {
        return new ArrayList<>();
    }

    @Override
    public boolean handleVideoEvent(IVideoLayerEvent event) {
        return false;
    }

    public void handleMsg(Message msg) {
    }

    public List<Pair<View, RelativeLayout.LayoutParams>> onCreateView(Context context, LayoutInflater inflater) {
        return null;
    }

    @Override
    public void onRegister(ILayerHost host) {
        this.host = (BaseVideoLayerHost) host;
        Context context = getContext();
        addLayerViews(onCreateView(context, LayoutInflater.from(context)));
    }

    @Override
    public void onUnregister(ILayerHost host) {
        handler.removeCallbacksAndMessages(null);
        if (this.host != null) {
            this.host.removeLayerViews(layerViews);
        }
        layerViews.clear();
        this.host = null;
    }

    /** Visible when one of its views is. */
    @Override
    public boolean isShowing() {
        for (View view : layerViews) {
            if (view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public ILayerHost getHost() {
        return host;
    }

    public Context getContext() {
        return host == null ? null : host.getContext();
    }

    public PlayEntity getPlayEntity() {
        return host == null ? null : host.getPlayEntity();
    }

    public VideoStateInquirer getVideoStateInquirer() {
        return host == null ? null : host.getVideoStateInquirer();
    }

    public void execCommand(IVideoLayerCommand command) {
        if (host != null) {
            host.execCommand(command);
        }
    }

    public boolean notifyEvent(IVideoLayerEvent event) {
        return host != null && host.notifyEvent(event);
    }

    /** True when one of the layers of those z-indexes is showing. */
    public boolean isLayerShowing(int... zIndexes) {
        if (host == null) {
            return false;
        }
        for (int zIndex : zIndexes) {
            ILayer layer = host.getLayer(zIndex);
            if (layer != null && layer.isShowing()) {
                return true;
            }
        }
        return false;
    }

    void attachHost(BaseVideoLayerHost host) {
        this.host = host;
    }

    void addLayerViews(List<Pair<View, RelativeLayout.LayoutParams>> views) {
        if (views == null || host == null) {
            return;
        }
        for (Pair<View, RelativeLayout.LayoutParams> pair : views) {
            if (pair != null && pair.first != null) {
                layerViews.add(pair.first);
                host.addLayerView(getZIndex(), pair.first, pair.second);
            }
        }
    }
}
