/*
 * Adds a top title bar to the video player, with a key hint that changes with the event.
 * onCreateView creates one TitleView the first time and lays it out at full width and 99dp high.
 * Event 10005 refreshes the hint and shows the bar, events 10006 and 101 hide it, and every event
 * then goes on to the base class. The hint flags come from the event when it is a TitleEvent and
 * fall back to defaults otherwise.
 */
package com.alvabex.tv.cast.biz.layers.title;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType;
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TitleLayer extends BaseVideoLateInitLayer {
    private TitleView titleView;
    /**
     * Event types this layer subscribes to; each one has a case in handleVideoEvent.
     */
    private ArrayList<Integer> supportedEvents = new ArrayList<Integer>() {
        {
            add(101);
            add(10005);
            add(10006);
        }
    };

    @Override
    public List<Pair<View, RelativeLayout.LayoutParams>> onCreateView(Context context, LayoutInflater inflater) {
        if (titleView == null) {
            titleView = new TitleView(context);
        }
        // 99dp is converted to pixels for this device's density before it is used as the bar
        // height.
        int height = (int) UIUtils.dip2Px(context, 99.0F);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        return Collections.singletonList(new Pair<View, RelativeLayout.LayoutParams>(titleView, params));
    }

    public int getZIndex() {
        return CastVideoLayerType.LAYER_TYPE_TITLE.ordinal();
    }

    public ArrayList<Integer> getSupportEvents() {
        return supportedEvents;
    }

    @Override
    public boolean handleVideoEvent(IVideoLayerEvent event) {
        switch (event.getType()) {
            case 10005: {
                updateTitle(event);
            }
            break;
            case 10006:
            case 101: {
                hideTitle();
            }
            break;
            default:
                break;
        }
        return super.handleVideoEvent(event);
    }

    private void updateTitle(IVideoLayerEvent event) {
        // Called on every update, before titleView is used without a null check below.
        initLayer();
        // The title stays empty unless a play entity exists, mirror mode is off and the bundle's
        // ui_type is 2; a missing ui_type reads as 0 and also leaves it empty.
        String showTitle = "";
        PlayEntity playEntity = getPlayEntity();
        if (playEntity != null && !CastPluginUtils.INSTANCE.isMirrorMode()) {
            Bundle bundle = playEntity.getBundle();
            if (bundle != null && bundle.getInt("ui_type", 0) == 2) {
                showTitle = bundle.getString("title");
            }
        }
        // Defaults for events that are not TitleEvents: show the menu hint, and treat the cast as
        // not live.
        boolean showMenuHint = true;
        boolean liveCast = false;
        if (event instanceof TitleEvent) {
            showMenuHint = ((TitleEvent) event).getShowMenuHint();
            liveCast = ((TitleEvent) event).isLiveCast();
        }
        titleView.showTitle(showTitle, showMenuHint, liveCast);
    }

    private void hideTitle() {
        // A hide event that arrives before the view exists is ignored.
        if (titleView != null) {
            titleView.hide();
        }
    }
}
