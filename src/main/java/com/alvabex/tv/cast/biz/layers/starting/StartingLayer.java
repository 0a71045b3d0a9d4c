/*
 * Adds a full-screen starting cover to the video player and shows or hides it as player events
 * arrive. onCreateView builds one StartingView and reuses it on later calls, passing the
 * low-device setting as the view's lightweight flag. handleVideoEvent shows the view on event 100
 * and hides it on 115, 119, 112 and 113, then always passes the event to the base class. The
 * layer's z-order is the ordinal of its CastVideoLayerType entry.
 */
package com.alvabex.tv.cast.biz.layers.starting;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alvabex.tv.cast.biz.layers.CastVideoLayerType;
import com.alvabex.tv.cast.bizpluginproxy.PlayerSettingsProxy;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StartingLayer extends BaseVideoLateInitLayer {
    private StartingView startingView;
    private boolean startOptEnabled;
    /**
     * Event types this layer subscribes to; each one has a case in handleVideoEvent, so a type
     * added here also needs a case there.
     */
    private ArrayList<Integer> supportedEvents = new ArrayList<Integer>() {
        {
            add(115);
            add(100);
            add(112);
            add(113);
            add(119);
        }
    };

    @Override
    public List<Pair<View, RelativeLayout.LayoutParams>> onCreateView(Context context, LayoutInflater inflater) {
        // With no context the layer returns no views and startingView stays null, so
        // hideStartingView later does nothing.
        if (context == null) {
            return null;
        }
        // The flag is read again on every call, but only the first view built uses it, because an
        // existing view is reused.
        startOptEnabled = PlayerSettingsProxy.INSTANCE.isLowerDevice();
        if (startingView == null) {
            startingView = new StartingView(this, context, startOptEnabled);
        }
        return Collections.singletonList(new Pair<View, RelativeLayout.LayoutParams>(
                startingView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        ));
    }

    public int getZIndex() {
        return CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING.ordinal();
    }

    @Override
    public boolean isShowing() {
        // This checks real visibility, not StartingView's own showing flag.
        return startingView != null && startingView.getVisibility() == View.VISIBLE;
    }

    public ArrayList<Integer> getSupportEvents() {
        return supportedEvents;
    }

    @Override
    public boolean handleVideoEvent(IVideoLayerEvent event) {
        switch (event.getType()) {
            case 100: {
                showStartingView();
            }
            break;
            case 115:
            case 119:
            case 112:
            case 113: {
                hideStartingView();
            }break;
            default: break;
        }
        return super.handleVideoEvent(event);
    }

    protected void showStartingView() {
        if (startingView == null) {
            initLayer();
        }
        startingView.show();
    }

    protected void hideStartingView() {
        // A hide event that arrives before the view exists is ignored.
        if (startingView != null) {
            startingView.hide();
        }
    }
}
