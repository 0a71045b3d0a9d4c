package com.alvabex.tv.cast.biz.layers.playcontrol;

/**
 * Descriptions: type when show panel
 */
public enum  PlayControlShowType {
  /**
   * Declaration order fixes each constant's ordinal().
   */
  UNKNOWN,
  CONTROL,
  MENU,
  UNIFED_MENU
}
