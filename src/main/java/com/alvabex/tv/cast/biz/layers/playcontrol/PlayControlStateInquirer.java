/*
 * Layer state inquirer handed out by PlayControlLayer; it keeps a reference to that layer and
 * declares no queries of its own.
 */
package com.alvabex.tv.cast.biz.layers.playcontrol;

import com.ss.android.videoshop.api.LayerStateInquirer;

public final class PlayControlStateInquirer implements LayerStateInquirer {

  private PlayControlLayer layer;

  public PlayControlStateInquirer(PlayControlLayer layer) {
    this.layer = layer;
  }

}
