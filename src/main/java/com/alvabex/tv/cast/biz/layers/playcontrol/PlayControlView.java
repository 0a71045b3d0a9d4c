/*
 * Operations PlayControlLayer drives on its panel: showing, hiding and resetting it, moving focus,
 * updating progress, forwarding keys and detaching from the host. getVisibility and setVisibility
 * let the layer check it like an Android View.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol;

import android.view.KeyEvent;

import com.ss.android.videoshop.event.KeyCodeLongPressEvent;
import com.ss.android.videoshop.layer.ILayerHost;
import com.ss.android.videoshop.layer.stub.BaseVideoLayer;

public interface PlayControlView {
  void setInteractive(boolean interactive);

  void showControls(boolean showTitle);

  void focusPrevious();

  void focusNext();

  void focusControls();

  void resetAutoHide();

  void focusFirstItem();

  int getVisibility();

  void setVisibility(int v);

  void updateProgress(int progress);

  void setVideoLayer(BaseVideoLayer layer);

  void hide();

  void reset();

  void dispatchKeyEvent2(KeyEvent event);

  void handleLongPress(KeyCodeLongPressEvent event);

  void detachHost(ILayerHost host);
}
