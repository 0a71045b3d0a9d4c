/*
 * Playback control layer for remote-key navigation. handleVideoEvent routes player events and key
 * clicks to a PlayControlView inside a try/catch that logs failures. Event 112 sets isReady and
 * event 115 clears it; panel opening and control-bar refresh do nothing until ready. isSimpleMode,
 * read once from a feature flag, changes left/right handling. In simple mode those keys only show
 * the control bar; otherwise controls are shown and the key is replayed into the view.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bytedance.common.utility.Logger;
import com.alvabex.tv.cast.biz.layers.CastVideoLayerType;
import com.alvabex.tv.cast.bizpluginproxy.CastFeatureFlags;
import com.ss.android.videoshop.api.LayerStateInquirer;
import com.ss.android.videoshop.command.BaseLayerCommand;
import com.ss.android.videoshop.event.CommonLayerEvent;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.event.KeyCodeClickEvent;
import com.ss.android.videoshop.event.KeyCodeLongPressEvent;
import com.ss.android.videoshop.layer.ILayerHost;
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayControlLayer extends BaseVideoLateInitLayer {

  /**
   * Held through the interface; the concrete PlayControlView2 is created once, in onCreateView.
   */
  private PlayControlView view;
  /**
   * Returned by getLayerStateInquirer.
   */
  private PlayControlStateInquirer stateInquirer = new PlayControlStateInquirer(this);
  /**
   * Read once at construction, so later flag changes do not affect an existing layer.
   */
  private boolean isSimpleMode = CastFeatureFlags.INSTANCE.isChangeProgressWhenSecondaryClick();
  /**
   * Gates togglePanel and updateControlBar.
   */
  private boolean isReady = false;

  @Override
  public List<Pair<View, RelativeLayout.LayoutParams>> onCreateView(Context context, LayoutInflater inflater) {
    if (view == null) {
      view = new PlayControlView2(context);
      view.setVideoLayer(this);

    }
    view.setVisibility(View.GONE);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    return Collections.singletonList(new Pair<View, RelativeLayout.LayoutParams>((View) view, params));
  }

  public int getZIndex() {
    return CastVideoLayerType.LAYER_TYPE_PLAY_CONTROL.ordinal();
  }

  private void hideControls() {
    if (view != null) {
      view.hide();
    }
  }

  @Override
  public boolean handleVideoEvent(IVideoLayerEvent event) {
    // An exception in any case is logged and swallowed, and the event still reaches super.
    try {
      int eventType = event.getType();

      switch (eventType) {
        case 100:
        case 102:
          hideControls();
          break;

        case 112:
          isReady = true;
          break;

        case 115:
          // 115 shares 105's handling: both restore interactivity and hide the controls, but only
          // 115 also clears isReady.
          isReady = false;
          // fall through

        case 105:
          if (view != null) {
            view.setInteractive(true);
          }
          hideControls();
          break;

        case 106:

          // 106 creates the layer if needed, then makes the view non-interactive and resets it.
          initLayer();

          if (view != null) {
            view.setInteractive(false);
            view.reset();
          }

          break;

        case 601:
          handleClick(event);
          break;

        case 602:
          handleLongPress(event);
          break;

        case 200:
          if (view != null && getVideoStateInquirer() != null) {
            view.updateProgress(getVideoStateInquirer().getCurrentPosition());
          }
          break;

        case 10007:

          // When hidden, non-simple mode first shows controls with the title, then refreshes the
          // bar with first-item focus. When already visible and paused, command 207 is executed
          // instead.
          if (!isShowing()) {
            if (!isSimpleMode) {
              initLayer();
              view.showControls(true);
            }
            showControlBar(0);

          } else {
            if (getVideoStateInquirer() != null && getVideoStateInquirer().isPaused()) {
              execCommand(new BaseLayerCommand(207));
            }
          }

          break;

        // show menu
        case 10011:
          // 10011 moves panel focus forward and 10012 moves it back, via togglePanel.
          openPanel(1);
          break;

        case 10012:
          openPanel(0);
          break;

        case 10013:
          hideControls();
          break;
      }
    } catch (Exception e) {
      Logger.e("PlaycontrolLayer", Log.getStackTraceString(e));
    }

    return super.handleVideoEvent(event);
  }

  private void openPanel(int showIndex) {
    togglePanel(showIndex);
  }

  /**
   * isBlocked always returns false, so only isReady decides here. When not ready, the view is
   * hidden rather than left as it was.
   */
  private void togglePanel(int showIndex) {
    initLayer();

    if (isBlocked() || !isReady) {
      if (view != null) {
        view.hide();
      }
      return;
    }

    // Event 10015 is sent only on the ready path, before the auto-hide timer restarts and focus
    // moves.
    notifyEvent(new CommonLayerEvent(10015));

    if (view != null) {
      view.resetAutoHide();

      switch (showIndex) {
        case 0: {
          view.focusPrevious();
          break;
        }
        case 1: {
          view.focusNext();
          break;
        }
      }
    }
  }

  private boolean isBlocked() {
    return false;
  }

  private void showControlBar(int showIndex) {
    updateControlBar(showIndex);
  }

  /**
   * Unlike togglePanel, a not-ready layer returns without hiding the view.
   */
  private void updateControlBar(int showIndex) {

    initLayer();

    if (!isReady) {
      return;
    }

    notifyEvent(new CommonLayerEvent(10015));

    if (view != null) {
      view.resetAutoHide();
      if (showIndex == 0) {
        view.focusFirstItem();
      }
    }
  }

  private void handleLongPress(IVideoLayerEvent event) {

    // Long presses are ignored while the video-starting layer is visible.
    if (isLayerShowing(new int[]{CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING.ordinal()})) {
      return;
    }

    if (event instanceof KeyCodeLongPressEvent) {
      KeyCodeLongPressEvent clickEvent = (KeyCodeLongPressEvent) event;

      if (clickEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || clickEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
        if (getVideoStateInquirer().isVideoPlayCompleted() || getVideoStateInquirer().isReleased()) {
          return;
        }

        // A left/right long press opens the panel, focuses the controls and forwards the press to
        // the view.
        initLayer();
        view.showControls(true);
        openPanel(0);
        view.focusControls();
        view.handleLongPress(clickEvent);
      }
    }
  }

  private void handleClick(IVideoLayerEvent event) {

    if (event instanceof KeyCodeClickEvent) {

      // Reads as Enter/center, or simple mode plus left/right. Enter opens the panel; left/right
      // show the bar and then focus the controls.
      if (isEnterKey(event) || isSimpleMode && isHorizontalKey(event)) {
        if (getVideoStateInquirer().isVideoPlayCompleted() || getVideoStateInquirer().isReleased()) {
          return;
        }

        initLayer();

        if (isHorizontalKey(event)) {
          showControlBar(0);
        } else {
          openPanel(0);
        }

        if (isHorizontalKey(event)) {
          view.focusControls();
        }
      }

      // The separate ifs do not overlap, since each key code matches at most one group. Up/down
      // only hide the controls when they are visible.
      if (isVerticalKey(event)) {
        if (getVideoStateInquirer().isVideoPlayCompleted() || getVideoStateInquirer().isReleased()) {
          return;
        }

        initLayer();
        if (view != null) {
          if (view.getVisibility() == View.VISIBLE) {
            hideControls();
          }
        }
      }

      // Outside simple mode, left/right also replay the key as an ACTION_UP KeyEvent into the
      // view, so the view reacts to the same key.
      if (isHorizontalKey(event)  && !isSimpleMode) {
        initLayer();
        view.showControls(true);

        KeyCodeClickEvent clickEvent = (KeyCodeClickEvent) event;
        if (clickEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || clickEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
          showControlBar(0);
        } else {
          openPanel(0);
        }
        view.focusControls();
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, ((KeyCodeClickEvent) event).getKeyCode());
        view.dispatchKeyEvent2(keyEvent);
      }

      // The menu key opens the panel with forward focus unless playback is completed or released.
      if (((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_MENU) {
        if (!getVideoStateInquirer().isVideoPlayCompleted() && !getVideoStateInquirer().isReleased()) {
          openPanel(1);
        }
      }
    }

  }

  @Override
  public boolean isShowing() {
    return view != null && view.getVisibility() == View.VISIBLE;
  }

  public ArrayList<Integer> getSupportEvents() {
    return supportEvents;
  }

  /**
   * 113, 208 and 603 are subscribed but have no case in the switch, so they only reach super.
   */
  private ArrayList<Integer> supportEvents = new ArrayList<Integer>() {{
    add(115);
    add(100);
    add(112);
    add(105);
    add(113);
    add(102);
    add(106);
    add(601);
    add(602);
    add(200);
    add(208);
    add(603);
    add(10011);
    add(10013);
    add(10012);
    add(10007);
  }};

  /**
   * The cast is unchecked, so these three helpers need a KeyCodeClickEvent; handleClick checks
   * that before calling them.
   */
  private static boolean isEnterKey(IVideoLayerEvent event) {
    return ((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_ENTER || ((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER;
  }

  private static boolean isHorizontalKey(IVideoLayerEvent event) {
    return ((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || ((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT;
  }

  private static boolean isVerticalKey(IVideoLayerEvent event) {
    return ((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || ((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
  }

  @Override
  public void onUnregister(ILayerHost host) {
    super.onUnregister(host);

    // The view is detached from the host after the base class unregisters.
    if (view != null) {
      view.detachHost(host);
    }
  }

  public LayerStateInquirer getLayerStateInquirer() {
    return stateInquirer;
  }

}
