/*
 * Defines the two-way link between ProgressLayer and its panel views: the layer implements
 * PlaybackStateSource, and each view implements ProgressLayerView.
 */
package com.alvabex.tv.cast.biz.layers.progress;

import android.view.View;

import com.ss.android.videoshop.layer.stub.BaseVideoLayer;

public interface ProgressLayerContract {

    interface PlaybackStateSource {
        boolean isPaused();
        int getDuration();
    }

    /**
     * Both implementations need setLayerViewCallback and setVideoLayer before they show anything
     * or handle clicks and Back.
     */
    interface ProgressLayerView {

        View getView();

        void showWithTitle(String title);

        void hideTitle();

        void showTitle();

        void hideLayer();

        void updateProgress(int current, int total);

        void updatePlayIcon();

        void showPauseIcon();

        int getCurrentProgressTime();

        void resetProgress();

        int getVisibility();

        void setLayerViewCallback(PlaybackStateSource source);

        void showAtTime(int time, String title);

        void setVideoLayer(BaseVideoLayer layer);
    }
}
