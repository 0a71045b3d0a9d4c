/*
 * Runs the playback progress panel as a video layer. It builds a ShortProgressLayerView when the
 * bundle's ui_type is 1, which is also the default, and a LongProgressLayerView otherwise, then
 * drives that view from video and remote-key events. Handler message 105 is an auto-hide timer:
 * showing the panel during playback arms it for 3000 ms, and handleMsg hides the panel when it
 * fires. A VideoProgressProxy tracks key input and supplies the real duration, which is cached
 * until a 115 event. The layer also serves as the view's state source and as the PlayerControls
 * target bound to that tracker.
 */
package com.alvabex.tv.cast.biz.layers.progress;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvabex.tv.cast.biz.layers.CastVideoLayerType;
import com.alvabex.tv.cast.bizpluginproxy.PlayerControls;
import com.alvabex.tv.cast.bizpluginproxy.VideoProgressProxy;
import com.ss.android.videoshop.api.VideoStateInquirer;
import com.ss.android.videoshop.command.BaseLayerCommand;
import com.ss.android.videoshop.context.VideoContext;
import com.ss.android.videoshop.entity.PlayEntity;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.event.KeyCodeClickEvent;
import com.ss.android.videoshop.event.KeyCodeLongPressEvent;
import com.ss.android.videoshop.event.KeyCodeUpEvent;
import com.ss.android.videoshop.layer.ILayerHost;
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgressLayer extends BaseVideoLateInitLayer
        implements ProgressLayerContract.PlaybackStateSource, PlayerControls {

    /**
     * Null until onCreateView runs; every use here checks for null.
     */
    private ProgressLayerContract.ProgressLayerView progressView;
    private VideoProgressProxy inputTracker = new VideoProgressProxy();
    /**
     * Set by event 10004 to swallow one following key: onKeyUp for any key, or a DPAD_UP click,
     * whichever sees it first, clears the flag and returns.
     */
    private boolean skipNextKey = false;
    /**
     * Cleared after Back, Escape, Center or Enter while paused; the next 105 event then only
     * restores it and refreshes the icon instead of showing the panel.
     */
    private boolean autoShowEnabled = true;
    private ArrayList<Integer> supportedEvents = new ArrayList<Integer>() {
        {
            add(112);
            add(100);
            add(106);
            add(105);
            add(601);
            add(602);
            add(603);
            add(102);
            add(115);
            add(10001);
            add(10004);
            add(10007);
        }
    };
    /**
     * True after event 112 and false after 115 or 102; while it is false, event 105 does not show
     * the panel.
     */
    private boolean playbackStarted = false;
    /**
     * Real duration in milliseconds from the tracker; a negative value means not yet fetched, and
     * event 115 resets it to -1.
     */
    private int cachedDuration = -1;

    @Override
    public List<Pair<View, RelativeLayout.LayoutParams>> onCreateView(Context context, LayoutInflater inflater) {
        final PlayEntity playEntity = getPlayEntity();
        int type = 1;
        if (playEntity != null
                && playEntity.getBundle() != null) {
            // A missing entity or bundle keeps the default type 1, the short view.
            type = playEntity.getBundle().getInt("ui_type", 1);
        }
        // The view is built once and reused, so only the first call's type decides which view is
        // used.
        if (progressView == null) {
            if (type == 1) {
                progressView = new ShortProgressLayerView(context);
            } else {
                progressView = new LongProgressLayerView(context);
            }
            progressView.setLayerViewCallback(this);
            progressView.setVideoLayer(this);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        inputTracker.bindProgressCallback(VideoContext.getVideoContext(getContext()), this);
        return Collections.singletonList(new Pair<>(progressView.getView(), params));
    }

    @Override
    public void onUnregister(ILayerHost host) {
        super.onUnregister(host);
        // The callback is cleared and the tracker released only when a view was created.
        if (progressView != null) {
            progressView.setLayerViewCallback(null);
            inputTracker.release();
        }
    }

    public int getZIndex() {
        return CastVideoLayerType.LAYER_TYPE_PROGRESS.ordinal();
    }

    public ArrayList<Integer> getSupportEvents() {
        return supportedEvents;
    }

    @Override
    public boolean handleVideoEvent(IVideoLayerEvent event) {
        // Runs before the switch, so event 102 clears the stored progress before updateProgressBar
        // writes it again.
        if (event.getType() == 115 || event.getType() == 102) {
            playbackStarted = false;
            if (progressView != null) {
                progressView.resetProgress();
            }
        }
        if (event.getType() == 112) {
            playbackStarted = true;
        }
        switch (event.getType()) {
            case 115:
                // Event 115 cancels the timer, hides the panel and drops the cached duration, so
                // the next show asks the tracker again.
                handler.removeMessages(105);
                hideProgress();
                cachedDuration = -1;
                if (progressView != null) {
                    progressView.resetProgress();
                }
                break;
            case 112:
            case 10001:
                showProgressForEvent(event.getType(), false);
                break;
            case 106:
                showProgressForEvent(event.getType(), false);
                break;
            case 100:
                hideProgress();
                if (progressView != null) {
                    // Event 100 hides the panel and forces the pause image, which does nothing in
                    // the short view.
                    progressView.showPauseIcon();
                }
                break;
            case 601:
                onKeyClick(((KeyCodeClickEvent) event).getKeyCode());
                break;
            case 602:
                onKeyLongPress(((KeyCodeLongPressEvent) event).getKeyCode());
                break;
            case 603:
                onKeyUp(((KeyCodeUpEvent) event).getKeyCode());
                break;
            case 105:
                if (!autoShowEnabled) {
                    autoShowEnabled = true;
                    if (progressView != null) {
                        progressView.updatePlayIcon();
                    }
                } else {
                    showProgressForEvent(event.getType(), false);
                }
                break;
            case 102:
                updateProgressBar();
                break;
            case 10007:
                showProgressForEvent(event.getType(), true);
                // Event 10007 shows the panel without a title and moves the bar to the Long
                // parameter, if present, against the inquirer's duration.
                Long targetTime = (Long) event.getParam(Long.class);
                VideoStateInquirer inquirer = getVideoStateInquirer();
                if (targetTime != null && inquirer != null) {
                    scrollTo(targetTime.intValue(), inquirer.getDuration());
                }
                break;
            case 10004:
                skipNextKey = true;
                break;
            default:
                break;
        }
        return super.handleVideoEvent(event);
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg.what == 105) {
            // keep the panel while the tracker reports a long press, else hide it
            if (inputTracker.isLongPress()) {
                // Re-arming keeps a 3000 ms cycle going for as long as the tracker reports a long
                // press.
                handler.removeMessages(105);
                handler.sendEmptyMessageDelayed(105, 3000);
            } else {
                hideProgress();
            }
        }
        super.handleMsg(msg);
    }

    @Override
    public boolean isShowing() {
        // Before the view exists, the base layer's answer is used.
        return progressView != null ? progressView.getVisibility() == View.VISIBLE : super.isShowing();
    }

    private void showProgressView(boolean fullScreen) {
        initLayer();
        handler.removeMessages(105);
        VideoStateInquirer inquirer = getVideoStateInquirer();
        // The timer is armed only while playing, so a panel shown while paused stays until a key,
        // an event or the end of a seek hides it.
        if (inquirer != null && inquirer.isPlaying()) {
            handler.sendEmptyMessageDelayed(105, 3000);
        }
        if (progressView == null) {
            return;
        }
        // The title toggle and its 10005/10006 notice happen even if the panel is already visible;
        // the early return after it keeps the bar from being reseeded.
        if (fullScreen) {
            progressView.hideTitle();
        } else {
            progressView.showTitle();
        }
        if (progressView.getVisibility() == View.VISIBLE) {
            return;
        }
        if (inquirer != null) {
            int currentDuration = inquirer.getDuration();
            int cached = getCachedDuration();
            // Prefers the cached duration. With cached 0 and inquirer duration 600000, the bar
            // uses 600000 and showWithTitle reads the total through getDuration. With cached
            // 720000, that value drives both the bar and the total label through showAtTime.
            int realDuration = cached > 0 ? cached : currentDuration;
            progressView.updateProgress(inquirer.getCurrentPosition(), realDuration);
            if (cached > 0) {
                progressView.showAtTime(cached, getTitle());
            } else {
                progressView.showWithTitle(getTitle());
            }
        }
    }

    private int getCachedDuration() {
        // Asks the tracker only while the cache is negative: a returned 0 is kept until the next
        // 115 event, while a negative result is fetched again on every call.
        if (cachedDuration < 0) {
            cachedDuration = inputTracker.getRealDuration(getPlayEntity());
        }
        return cachedDuration;
    }

    private void hideProgress() {
        handler.removeMessages(105);
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            progressView.hideLayer();
        }
    }

    private void showProgressForEvent(int event, boolean fullScreen) {
        initLayer();
        // Event 105 is ignored until playback has started; the icon is refreshed before showing so
        // it matches the current state.
        if (event == 105 && !playbackStarted) {
            return;
        }
        if (progressView != null) {
            progressView.updatePlayIcon();
        }
        showProgressView(fullScreen);
    }

    private void updateProgressBar() {
        VideoStateInquirer inquirer = getVideoStateInquirer();
        if (inquirer == null) {
            return;
        }
        int duration = inquirer.getDuration();
        int duration2 = getCachedDuration();
        if (progressView != null) {
            // The total is the cached duration when positive, else the inquirer's duration.
            if (duration2 > 0) {
                progressView.updateProgress(duration, duration2);
            } else {
                progressView.updateProgress(duration, duration);
            }
        }
    }

    private void onKeyClick(int keyCode) {
        // Every click reaches the tracker first; Up, Down and Menu then hide the panel, except for
        // one Up click swallowed by skipNextKey.
        inputTracker.onKeyCodeClick(keyCode);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_MENU) {
            if (skipNextKey && KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                skipNextKey = false;
                return;
            }
            hideProgress();
        }
    }

    private void onKeyLongPress(int keyCode) {
        // Long presses of Center, Enter or Menu hide the panel after the tracker sees them.
        inputTracker.onKeyCodeLongPress(keyCode);
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_MENU) {
            hideProgress();
        }
    }

    private void onKeyUp(int keyCode) {
        // A swallowed key-up skips the tracker as well as all handling below.
        if (skipNextKey) {
            skipNextKey = false;
            return;
        }
        inputTracker.setLimitMaxSeekPosition(true);
        inputTracker.onKeyCodeUp(keyCode);
        // For Left or Right, the timer is cancelled while paused so the panel stays, and restarted
        // at 3000 ms while playing.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (isPaused()) {
                handler.removeMessages(105);
            } else {
                handler.removeMessages(105);
                handler.sendEmptyMessageDelayed(105, 3000);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            handler.removeMessages(105);
            hideProgress();
            // Back or Escape while paused also sends command 207 and suppresses the next show
            // driven by event 105.
            if (isPaused()) {
                autoShowEnabled = false;
                execCommand(new BaseLayerCommand(207));
            }
        }
        // Center and Enter hide the panel and send command 207 only when paused; while playing
        // they do nothing here.
        if (isPaused() && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            handler.removeMessages(105);
            hideProgress();
            autoShowEnabled = false;
            execCommand(new BaseLayerCommand(207));
        }
    }

    @Override
    public int getCurrentIndex() {
        // Returns the last clamped progress the view stored, or 0 when there is no view.
        return progressView != null ? progressView.getCurrentProgressTime() : 0;
    }

    @Override
    public void scrollTo(int toPosition, int duration) {
        // Ignored while the panel is hidden; the given duration is only a fallback when the cache
        // is not positive.
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            int realDuration = getCachedDuration();
            if (realDuration <= 0) {
                realDuration = duration;
            }
            progressView.updateProgress(toPosition, realDuration);
        }
    }

    @Override
    public void onSeekGestureStart() {
        showProgressView(true);
    }

    @Override
    public void onLongPressSeekStart() {
        showProgressView(true);
    }

    @Override
    public void onSeekGestureEnd() {
        VideoStateInquirer inquirer = getVideoStateInquirer();
        if (inquirer != null && inquirer.isPaused()) {
            execCommand(new BaseLayerCommand(207));
        }
        handler.removeMessages(105);
        handler.sendEmptyMessageDelayed(105, 3000);
    }

    @Override
    public int getDuration() {
        VideoStateInquirer inquirer = getVideoStateInquirer();
        return inquirer != null ? inquirer.getDuration() : 0;
    }

    @Override
    public boolean isPaused() {
        VideoStateInquirer inquirer = getVideoStateInquirer();
        return inquirer != null && inquirer.isPaused();
    }

    private String getTitle() {
        PlayEntity playEntity = getPlayEntity();
        if (playEntity != null) {
            Bundle bundle = playEntity.getBundle();
            if (bundle != null) {
                return bundle.getString("title");
            }
        }
        // Returns an empty string when the entity or bundle is missing; a bundle without a title
        // yields null, which the short view skips.
        return "";
    }
}
