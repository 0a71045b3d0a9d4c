/*
 * Shows the progress panel that ProgressLayer picks for ui_type 1: a title, played-time and
 * total-time labels, a progress bar, and a play button visible only while paused. It follows the
 * same flow as LongProgressLayerView, but shows the title, writes elapsed time to its own label,
 * and takes focus so its dispatchKeyEvent receives keys. The layer and state source must be set
 * first. Without the source, the button and time labels are left alone.
 */
package com.alvabex.tv.cast.biz.layers.progress;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.alvabex.tv.cast.R;
import com.alvabex.tv.cast.biz.view.CastTvFullScreenProgressBar;
import com.alvabex.tv.cast.bizpluginproxy.CastHostUtils;
import com.ss.android.videoshop.api.VideoStateInquirer;
import com.ss.android.videoshop.command.BaseLayerCommand;
import com.ss.android.videoshop.event.CommonLayerEvent;
import com.ss.android.videoshop.layer.stub.BaseVideoLayer;

public class ShortProgressLayerView extends RelativeLayout
        implements ProgressLayerContract.ProgressLayerView {

    private Button playButton;
    private TextView totalTimeText;
    private TextView playedTimeText;
    private TextView titleText;
    private CastTvFullScreenProgressBar progressBar;
    private BaseVideoLayer videoLayer;
    private ProgressLayerContract.PlaybackStateSource stateSource;
    /**
     * Last clamped progress in milliseconds, read by getCurrentProgressTime; resetProgress only
     * zeroes this value.
     */
    private int progressTime;

    public ShortProgressLayerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.cast_layout_layer_short_progress, this);
        playButton = findViewById(R.id.btn_layer_play);
        playButton.setOnClickListener(this::onPlayClick);
        totalTimeText = findViewById(R.id.tv_total_time);
        playedTimeText = findViewById(R.id.tv_played_time);
        progressBar = findViewById(R.id.progress_bar);
        titleText = findViewById(R.id.title_tv);
        progressBar.setActivated(true);
        setBackgroundResource(R.drawable.background_layout_video_progress);
        setVisibility(GONE);
        setClipChildren(false);
        // Focusable, also in touch mode, so key events can reach dispatchKeyEvent.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The title starts empty until a show call supplies one.
        titleText.setText("");
    }

    private void onPlayClick(View v) {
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
        if (getVisibility() != VISIBLE) {
            // The title is set only when the panel was hidden and the title isn't null; a call
            // while visible keeps the old text but still refreshes the total.
            if (title != null) {
                titleText.setText(title);
            }
            setVisibility(VISIBLE);
        }
        updateTotalTime();
    }

    @Override
    public void showAtTime(int time, String title) {
        if (getVisibility() != VISIBLE) {
            if (title != null) {
                titleText.setText(title);
            }
            setVisibility(VISIBLE);
        }
        // The total label shows the given time, which ProgressLayer passes as its cached duration.
        setTimeText(time);
    }

    @Override
    public int getVisibility() {
        return super.getVisibility();
    }

    @Override
    public void hideTitle() {
        // Hides only the title row, leaving the panel visible, then notifies event 10006.
        UIUtils.setViewVisibility(titleText, View.GONE);
        if (videoLayer != null) {
            videoLayer.notifyEvent(new CommonLayerEvent(10006));
        }
    }

    @Override
    public void showTitle() {
        UIUtils.setViewVisibility(titleText, View.VISIBLE);
        if (videoLayer != null) {
            videoLayer.notifyEvent(new CommonLayerEvent(10005));
        }
    }

    @Override
    public void hideLayer() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Notifies event 10006 before hiding, the reverse of the long view's order.
        videoLayer.notifyEvent(new CommonLayerEvent(10006));
        setVisibility(GONE);
    }

    @Override
    public void updateProgress(int progress, int total) {
        // Clamps before the zero check: 90000 against 60000 shows 100%, and a total of 0 changes
        // nothing.
        if (progress > total) {
            progress = total;
        }
        if (total == 0) {
            return;
        }
        progressTime = progress;
        progressBar.setProgress(progress * 100f / total);

        // Truncated to whole seconds, so 61500 ms is passed as 61.
        String progressTime = CastHostUtils.INSTANCE.getTimeString((long) (progress / 1000));
        playedTimeText.setText(progressTime);
    }

    @Override
    public void updatePlayIcon() {
        if (stateSource == null) {
            return;
        }
        // The play button itself is shown while paused and removed while playing.
        if (stateSource.isPaused()) {
            UIUtils.setViewVisibility(playButton, View.VISIBLE);
        } else {
            UIUtils.setViewVisibility(playButton, View.GONE);
        }
    }

    @Override
    public void showPauseIcon() {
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
        // Milliseconds are cut to whole seconds before formatting.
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
            // A Back or Escape key-up is consumed even without an inquirer; when paused, command
            // 207 is sent before hiding.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
                VideoStateInquirer inquirer = videoLayer.getVideoStateInquirer();
                if (inquirer != null) {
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
