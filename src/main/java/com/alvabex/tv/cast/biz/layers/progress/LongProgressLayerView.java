/*
 * Shows the progress panel that ProgressLayer picks when the play entity's ui_type isn't 1. The
 * panel holds a play/pause image, a total-time label and a progress bar whose own text carries the
 * elapsed time. ProgressLayer drives it through updateProgress and the show/hide calls, and reads
 * it back through getCurrentProgressTime and getVisibility. setVideoLayer and setLayerViewCallback
 * must run first. Without the state source the icon and time labels stay as they are, and clicks
 * and Back need the layer.
 */
package com.alvabex.tv.cast.biz.layers.progress;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.biz.view.CastTvFullScreenProgressBar;
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;
import com.ss.android.videoshop.api.VideoStateInquirer;
import com.ss.android.videoshop.command.BaseLayerCommand;
import com.ss.android.videoshop.event.CommonLayerEvent;
import com.ss.android.videoshop.layer.stub.BaseVideoLayer;

public class LongProgressLayerView extends RelativeLayout
        implements ProgressLayerContract.ProgressLayerView {

    private ImageView playButton;
    private TextView totalTimeText;
    private CastTvFullScreenProgressBar progressBar;
    private BaseVideoLayer videoLayer;
    private ProgressLayerContract.PlaybackStateSource stateSource;
    /**
     * Last clamped progress in milliseconds, returned by getCurrentProgressTime; resetProgress
     * zeroes it without redrawing the bar.
     */
    private int progressTime;

    public LongProgressLayerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.cast_layout_layer_long_progress, this);
        playButton = findViewById(R.id.iv_play_status);
        playButton.setOnClickListener(this::onPlayClick);
        totalTimeText = findViewById(R.id.tv_total_time);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setActivated(true);
        setBackgroundResource(R.drawable.background_layout_video_progress);
        // Starts hidden; only showWithTitle and showAtTime make it visible.
        setVisibility(GONE);
        setClipChildren(false);
    }

    private void onPlayClick(View v) {
        // Sends command 207 to the owning layer, so setVideoLayer must have run before the first
        // click.
        videoLayer.execCommand(new BaseLayerCommand(207));
    }

    @Override
    public void setVideoLayer(BaseVideoLayer videoLayer) {
        this.videoLayer = videoLayer;
    }

    @Override
    public void setLayerViewCallback(ProgressLayerContract.PlaybackStateSource source) {
        this.stateSource = source;
    }

    @Override
    public void showWithTitle(String title) {
        // This view never shows the title; the total-time label is refreshed even when the panel
        // is already visible.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        updateTotalTime();
    }

    @Override
    public void hideTitle() {
        if (videoLayer != null) {
            videoLayer.notifyEvent(new CommonLayerEvent(10006));
        }
    }

    @Override
    public void showTitle() {
        if (videoLayer != null) {
            videoLayer.notifyEvent(new CommonLayerEvent(10005));
        }
    }

    @Override
    public void showAtTime(int time, String title) {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        // Writes the given time, not the source's duration, into the total-time label;
        // ProgressLayer passes its cached duration here.
        setTimeText(time);
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void hideLayer() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        // Hides first and then notifies event 10006, which needs videoLayer to be set.
        videoLayer.notifyEvent(new CommonLayerEvent(10006));
    }

    @Override
    public void updateProgress(int progress, int total) {
        // Clamps before the zero check: progress 90000 with total 60000 becomes 60000 and draws
        // 100%, while total 0 leaves the bar and progressTime untouched.
        if (progress > total) {
            progress = total;
        }
        if (total == 0) {
            return;
        }
        progressTime = progress;
        // The bar takes a percentage, so 30000 of 120000 gives 25.0.
        progressBar.setProgress(progress * 100f / total);

        // Integer division drops partial seconds, so 59999 ms is passed as 59.
        String progressTime = CastHostUtils.INSTANCE.getTimeString((long) (progress / 1000));
        progressBar.setProgressText(progressTime);
    }

    @Override
    public void updatePlayIcon() {
        if (stateSource == null) {
            return;
        }
        if (stateSource.isPaused()) {
            playButton.setImageResource(R.drawable.ic_play_no_bg);
        } else {
            playButton.setImageResource(R.drawable.ic_pause_no_bg);
        }
    }

    @Override
    public void showPauseIcon() {
        // Sets the pause image without asking the state source.
        playButton.setImageResource(R.drawable.ic_pause_no_bg);
    }

    @Override
    public int getCurrentProgressTime() {
        return progressTime;
    }

    @Override
    public void resetProgress() {
        progressTime = 0;
    }

    private void updateTotalTime() {
        if (stateSource == null) {
            return;
        }
        // Duration arrives in milliseconds and is cut to whole seconds before formatting.
        int total = stateSource.getDuration() / 1000;
        String totalText = CastHostUtils.INSTANCE.getTimeString((long) total);
        totalTimeText.setText(totalText);
    }

    private void setTimeText(int time) {
        if (stateSource == null) {
            return;
        }
        int total = time / 1000;
        String totalText = CastHostUtils.INSTANCE.getTimeString((long) total);
        totalTimeText.setText(totalText);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            // A Back or Escape release is consumed even when there is no inquirer, so it never
            // reaches parents; other keys and key-down actions go to the default dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                VideoStateInquirer inquirer = videoLayer.getVideoStateInquirer();
                if (inquirer != null) {
                    // When paused, command 207 is sent before the panel hides.
                    if (inquirer.isPaused()) {
                        videoLayer.execCommand(new BaseLayerCommand(207));
                    }
                    hideLayer();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View getView() {
        return this;
    }
}
