// Stand-in for the player framework's layer host (com.ss.android.videoshop.layer.stub.BaseVideoLayerHost). It keeps one
// layer per z-index, puts each layer's views into the proxy's main container ordered by z-index (higher above), hands
// each event to the layers that list its type, highest first, until one consumes it, finds layers by z-index, and
// passes layer commands, state and entity requests on to its IVideoLayerHostProxy (the media view or live layout).
package com.ss.android.videoshop.layer.stub;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.ss.android.videoshop.api.IVideoControllerMonitor;
import com.ss.android.videoshop.api.IVideoPlayListener;
import com.ss.android.videoshop.api.PlaySettingsExecutor;
import com.ss.android.videoshop.api.VideoStateInquirer;
import com.ss.android.videoshop.command.IVideoLayerCommand;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.layer.ILayer;
import com.ss.android.videoshop.layer.ILayerHost;
import com.ss.android.videoshop.settings.PlaySettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BaseVideoLayerHost implements ILayerHost {

    /** What the host needs from the view that holds it. */
    public interface IVideoLayerHostProxy {
        Lifecycle getObservedLifecycle();

        PlaySettings getPlaySettings();

        PlaySettingsExecutor getPlaySettingsExecutor();

        ViewGroup getLayerRootContainer();

        ViewGroup getLayerForePlayContainer();

        ViewGroup getLayerMainContainer();

        PlayEntity getPlayEntity();

        PlayEntity getBindPlayEntity();

        void execCommand(IVideoLayerCommand layerCommand);

        void registerVideoMonitor(IVideoControllerMonitor monitor);

        void unregisterVideoMonitor(IVideoControllerMonitor monitor);

        void registerVideoPlayListener(IVideoPlayListener listener);

        void unregisterVideoPlayListener(IVideoPlayListener listener);

        VideoStateInquirer getVideoStateInquirer();

        boolean isDispatchingEvent();
    }

    private IVideoLayerHostProxy hostProxy;
    /** Ordered by z-index, lowest first. */
    private final List<ILayer> layers = new ArrayList<>();
    private final Map<View, Integer> viewZIndex = new WeakHashMap<>();

    public void setHostProxy(IVideoLayerHostProxy hostProxy) {
        this.hostProxy = hostProxy;
    }

    /** Adds each layer whose z-index is still free; a layer of a taken z-index is ignored. */
    public void addLayers(ILayer[] newLayers) {
        if (newLayers == null) {
            return;
        }
        for (ILayer layer : newLayers) {
            if (layer == null || getLayer(layer.getZIndex()) != null) {
                continue;
            }
            int index = 0;
            while (index < layers.size() && layers.get(index).getZIndex() < layer.getZIndex()) {
                index++;
            }
            layers.add(index, layer);
            layer.onRegister(this);
        }
    }

    public void removeLayer(int zIndex) {
        ILayer layer = getLayer(zIndex);
        if (layer != null) {
            layers.remove(layer);
            layer.onUnregister(this);
        }
    }

    @Override
    public ILayer getLayer(int zIndex) {
        for (ILayer layer : layers) {
            if (layer.getZIndex() == zIndex) {
                return layer;
            }
        }
        return null;
    }

    /** True when a layer consumed the event. */
    public boolean notifyEvent(IVideoLayerEvent event) {
        if (event == null) {
            return false;
        }
        List<ILayer> snapshot = new ArrayList<>(layers);
        for (int i = snapshot.size() - 1; i >= 0; i--) {
            ILayer layer = snapshot.get(i);
            ArrayList<Integer> types = layer.getSupportEvents();
            if (types != null && types.contains(event.getType()) && layers.contains(layer)
                    && layer.handleVideoEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public void execCommand(IVideoLayerCommand command) {
        if (hostProxy != null) {
            hostProxy.execCommand(command);
        }
    }

    public VideoStateInquirer getVideoStateInquirer() {
        return hostProxy == null ? null : hostProxy.getVideoStateInquirer();
    }

    public PlayEntity getPlayEntity() {
        return hostProxy == null ? null : hostProxy.getPlayEntity();
    }

    public Context getContext() {
        ViewGroup container = hostProxy == null ? null : hostProxy.getLayerMainContainer();
        return container == null ? null : container.getContext();
    }

    void addLayerView(int zIndex, View view, ViewGroup.LayoutParams params) {
        ViewGroup container = hostProxy == null ? null : hostProxy.getLayerMainContainer();
        if (container == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        viewZIndex.put(view, zIndex);
        int index = container.getChildCount();
        for (int i = 0; i < container.getChildCount(); i++) {
            Integer z = viewZIndex.get(container.getChildAt(i));
            if (z != null && z > zIndex) {
                index = i;
                break;
            }
        }
        if (params != null) {
            container.addView(view, index, params);
        } else {
            container.addView(view, index);
        }
    }

    void removeLayerViews(List<View> views) {
        for (View view : views) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            viewZIndex.remove(view);
        }
    }
}
