/*
 * Playback states returned by PlayerControl.getPlayState, with UNKNOWN listed first.
 */
package com.bytedance.ott.common.bean;

public enum PlayState {
    UNKNOWN,
    LOADING,
    PLAYING,
    PAUSED,
    STOP,
    COMPLETE,
    ;
}
