/*
 * Video layer that shows a full-screen error overlay on play-error events and hides it on other
 * playback events. The overlay view is built lazily through the late-init base class. showError
 * calls initLayer first so that the view exists before show() runs. Its z-index comes from the
 * PLAY_ERROR ordinal.
 */
package com.alvabex.tv.cast.biz.layers.error;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvabex.tv.cast.biz.layers.CastVideoLayerType;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer;
import com.ss.ttvideoengine.utils.Error;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayErrorLayer extends BaseVideoLateInitLayer {

    private PlayErrorContract.PlayErrorListener errorListener;

    /**
     * These are the event types this layer receives. Each one has a matching case in
     * handleVideoEvent.
     */
    private ArrayList<Integer> supportEvents = new ArrayList<Integer>() {
        {
            add(100);
            add(105);
            add(112);
            add(113);
            add(107);
            add(108);
            add(119);
        }
    };

    @Override
    public List<Pair<View, RelativeLayout.LayoutParams>> onCreateView(Context context, LayoutInflater inflater) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The view is created once and reused if onCreateView runs again.
        if (errorListener == null) {
            errorListener = new PlayErrorView(getContext());
        }
        // The cast to View works because the listener is always a PlayErrorView.
        return Collections.singletonList(new Pair<>((View) errorListener, params));
    }

    @Override
    public int getZIndex() {
        return CastVideoLayerType.LAYER_TYPE_PLAY_ERROR.ordinal();
    }

    @Override
    public ArrayList<Integer> getSupportEvents() {
        return supportEvents;
    }

    @Override
    public boolean handleVideoEvent(IVideoLayerEvent event) {
        switch (event.getType()) {
            case 100:
            case 105:
                hideError();
                break;
            case 119:
                Object model = event.getParams();
                // An Integer parameter is passed as the internal code with 0 as the main code. Any
                // other parameter gives (0, 0).
                if (model instanceof Integer) {
                    int error = (int) model;
                    showError(0, error);
                } else {
                    showError(0, 0);
                }
                break;
            case 107:
            case 108:
            case 112:
                hideError();
                break;
            case 113:
                Object filteredModel = event.getParams();
                // When the parameter is an engine Error, its code and internalCode are passed on.
                // Otherwise (0, 0) is used.
                if (filteredModel instanceof Error) {
                    Error error = (Error)filteredModel;
                    showError(error.code, error.internalCode);
                } else {
                    showError(0, 0);
                }
                break;
        }
        // Every event is passed on to the base class after handling.
        return super.handleVideoEvent(event);
    }

    /**
     * initLayer comes first so that the late-init view, and with it errorListener, exists before
     * show().
     */
    private void showError(int error, int internalError) {
        initLayer();
        if (errorListener != null) {
            errorListener.show();
        }
    }

    /**
     * Hiding does not force creation. If the layer was never initialised, this does nothing.
     */
    private void hideError() {
        if (errorListener != null) {
            errorListener.hide();
        }
    }
}
