/*
 * Menu overlay layer for the player. handleVideoEvent hides the full-screen MenuLayerView on
 * events 100, 102, 105, 106, 115 and 10007, and shows it on event 10002. It also shows the menu on
 * D-pad up/down or menu key clicks (event 601), but not after playback completes or the player is
 * released. Showing the menu notifies events 10003 and 10008, plus a TitleEvent in mirror mode.
 * skipNextKey arms a one-shot flag that handleKeyEvent consumes.
 */
package com.alvabex.tv.cast.biz.layers.menu;

import android.content.Context;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvabex.tv.cast.biz.layers.CastVideoLayerType;
import com.alvabex.tv.cast.biz.layers.title.TitleEvent;
import com.alvabex.tv.cast.initializer.utils.CastPluginUtils;
import com.ss.android.videoshop.event.CommonLayerEvent;
import com.ss.android.videoshop.event.IVideoLayerEvent;
import com.ss.android.videoshop.event.KeyCodeClickEvent;
import com.ss.android.videoshop.layer.stub.BaseVideoLateInitLayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Menu Layer
 */
public class MenuLayer extends BaseVideoLateInitLayer {

  /**
   * When set, the next up/down key click is swallowed instead of opening the menu.
   */
  private boolean ignoreNextKey = false;

  /**
   * Null until onCreateView runs, so hideMenu, showMenu and isShowing all check it first.
   */
  private MenuLayerView menuView;

  @Override
  public List<Pair<View, RelativeLayout.LayoutParams>> onCreateView(Context context, LayoutInflater inflater) {
    // The view is built on the first call only and reused after that; each call returns it hidden
    // and filling the parent.
    if (menuView == null) {
      menuView = new MenuLayerView(context);
      menuView.setMenuLayer(this);
    }
    menuView.setVisibility(View.GONE);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    return Collections.singletonList(new Pair<View, RelativeLayout.LayoutParams>(menuView, params));
  }

  /**
   * Stacking order is the enum position of LAYER_TYPE_MENU, so reordering CastVideoLayerType
   * changes this value.
   */
  public int getZIndex() {
    return CastVideoLayerType.LAYER_TYPE_MENU.ordinal();
  }

  private void hideMenu() {
    if (menuView != null)
      menuView.hide();
  }

  @Override
  public boolean handleVideoEvent(IVideoLayerEvent event) {
    int eventType = event.getType();

    // Every case falls through to super afterwards, so this layer never consumes an event itself.
    switch (eventType) {

      case 100:
      case 102:
      case 115:
        hideMenu();
        break;

      case 10002:
        showMenu();
        break;

      case 10007:
      case 105:
      case 106:
        hideMenu();
        break;

      case 601:
        handleKeyEvent(event);
        break;
    }

    return super.handleVideoEvent(event);
  }

  private void showMenu() {
    // initLayer runs before the null check; if menuView still does not exist, nothing is shown and
    // no events are sent.
    initLayer();

    if (menuView != null) {
      menuView.show();
      notifyEvent(new CommonLayerEvent(10003));
      notifyEvent(new CommonLayerEvent(10008));
      // In mirror mode, a TitleEvent 10005 with both flags false is also sent.
      if (CastPluginUtils.INSTANCE.isMirrorMode()) {
        notifyEvent(new TitleEvent(10005, false, false));
      }
    }
  }

  private void handleKeyEvent(IVideoLayerEvent event) {

    // Keys are dropped while the video-starting layer is visible; a pending skip flag stays set in
    // that case.
    if (isLayerShowing(new int[]{CastVideoLayerType.LAYER_TYPE_VIDEO_STARTING.ordinal()})) {
      return;
    }

    if (event instanceof KeyCodeClickEvent) {

      if (((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || ((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
        // The flag is cleared by the first up/down click after skipNextKey, even if playback state
        // would have blocked the menu anyway.
        if (ignoreNextKey) {
          ignoreNextKey = false;
          return;
        }

        if (getVideoStateInquirer().isVideoPlayCompleted()
            || getVideoStateInquirer().isReleased()) {
          return;
        }

        showMenu();
      }

      // The menu key does not look at the skip flag; it only checks playback state.
      if (((KeyCodeClickEvent) event).getKeyCode() == KeyEvent.KEYCODE_MENU) {
        if (!getVideoStateInquirer().isVideoPlayCompleted()
            && !getVideoStateInquirer().isReleased()) {
          showMenu();
        }
      }
    }
  }

  @Override
  public boolean isShowing() {
    return menuView != null && menuView.getVisibility() == View.VISIBLE;
  }

  public ArrayList<Integer> getSupportEvents() {
    return supportEvents;
  }

  /**
   * Lists the event types this layer subscribes to; it must include every type handled in
   * handleVideoEvent's switch.
   */
  private ArrayList<Integer> supportEvents = new ArrayList<Integer>() {{
    add(115);
    add(100);
    add(105);
    add(102);
    add(10002);
    add(601);
    add(106);
    add(10007);
  }};

  public void skipNextKey() {
    ignoreNextKey = true;
  }

}
