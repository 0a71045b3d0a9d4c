/*
 * Video layer that shows a looping Lottie loading animation in the centre of the player. Most
 * supported events hide it. Event 107 shows it at once in mirror mode, or otherwise through a
 * handler message delayed by 3 seconds. Every incoming event first cancels any pending delayed
 * show, so a later event that arrives within those 3 seconds stops the loading from appearing. It
 * is never shown while the starting layer is visible.
 */
package com.alvabex.tv.cast.biz.layers.loading;

import android.content.Context;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.UIUtils;
import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType;
import com.alvabex.tv.cast.biz.layers.starting.StartingLayer;
import com.alvabex.tv.cast.biz.utils.TargetAppChecker;
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.layer.ILayer;
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadingLayer extends BaseVideoLateInitLayer {

    /**
     * The message code used for the delayed show.
     */
    private static final int MSG_WHAT_LOADING_SHOW = 2002;
    /**
     * The delay in milliseconds before the loading appears outside mirror mode.
     */
    private static final long LOADING_SHOW_TIME = 3000L;

    private LottieAnimationView lottieView;
    private boolean buffering;

    /**
     * These are the event types this layer handles. Any type not named in the switch only cancels
     * the pending delayed show.
     */
    private ArrayList<Integer> supportEvents = new ArrayList<Integer>() {
        {
            add(101);
            add(107);
            add(109);
            add(300);
            add(111);
            add(113);
            add(119);
            add(100);
            add(116);
            add(104);
            add(102);
            add(112);
            add(115);
        }
    };

    @Override
    public List<Pair<View, RelativeLayout.LayoutParams>> onCreateView(Context context, LayoutInflater inflater) {
        // The default size is a 70dp square centred in the parent.
        int lottieWidth = (int) UIUtils.dip2Px(context, 70);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lottieWidth, lottieWidth);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        if (lottieView == null) {
            lottieView = new LottieAnimationView(context);
            // In the target app the square shrinks to 45dp. Both branches load the same animation.
            final boolean isPkg = TargetAppChecker.isTargetApp();
            if (isPkg) {
                // layoutParams refers to the same object as params, so the 45dp size also applies
                // to the pair returned below.
                final ViewGroup.LayoutParams layoutParams = params;
                if (layoutParams != null) {
                    layoutParams.width = CastHostUtils.dp(45);
                    layoutParams.height = CastHostUtils.dp(45);
                    lottieView.setLayoutParams(layoutParams);
                }
                lottieView.setAnimation(R.raw.lottie_loading_white);
            } else {
                lottieView.setAnimation(R.raw.lottie_loading_white);
            }
            lottieView.loop(true);
            lottieView.playAnimation();
            // The view starts out hidden even though the animation is already playing.
            UIUtils.setViewVisibility(lottieView, View.GONE);
        }
        return Collections.singletonList(new Pair<>((View) lottieView, params));
    }

    @Override
    public int getZIndex() {
        return CastVideoLayerType.LAYER_TYPE_LOADING.ordinal();
    }

    @Override
    public ArrayList<Integer> getSupportEvents() {
        return supportEvents;
    }

    @Override
    public boolean handleVideoEvent(IVideoLayerEvent event) {
        // Removing the message here means that, for example, a 107 followed by a 112 within 3
        // seconds never shows the loading.
        handler.removeMessages(MSG_WHAT_LOADING_SHOW);
        switch (event.getType()) {
            case 101:
            case 102:
            case 104:
            case 109:
            case 111:
            case 113:
            case 116:
            case 119:
                setLoadingVisible(false);
                break;
            case 107:
                // Mirror mode shows the loading immediately, with no delay.
                if (CastPluginUtils.INSTANCE.isMirrorMode()) {
                    setLoadingVisible(true);
                } else {
                    // 延迟显示 loading
                    handler.sendEmptyMessageDelayed(MSG_WHAT_LOADING_SHOW, LOADING_SHOW_TIME);
                }
                break;
            case 112:
                // The buffering flag is set or cleared by events 112 and 115. Both of them hide
                // the loading.
                buffering = true;
                setLoadingVisible(false);
                break;
            case 115:
                buffering = false;
                setLoadingVisible(false);
                break;
        }
        return super.handleVideoEvent(event);
    }

    /**
     * Runs when the delayed message from event 107 arrives, unless a newer event has removed it.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_LOADING_SHOW:
                setLoadingVisible(true);
                break;
        }
    }

    private void setLoadingVisible(boolean visible) {
        // initLayer makes sure lottieView has been created before it is used.
        initLayer();
        if (visible) {
            // The starting layer is found by its ordinal key. If it is showing, the loading is not
            // shown.
            ILayer layer = getHost().getLayer(CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING.ordinal());
            if (layer instanceof StartingLayer && layer.isShowing()) {
                return; // 起播信息显示时不需要显示 loading
            }
            // The animation is restarted because hiding it calls cancelAnimation.
            lottieView.playAnimation();
            lottieView.setVisibility(View.VISIBLE);
        } else {
            lottieView.setVisibility(View.GONE);
            lottieView.cancelAnimation();
        }
    }
}
