/*
 * Maps playback states to int codes, which getValue returns for fields such as the play_state in
 * OnPlayStateCommand.
 */
package com.bytedance.ott.cloud.common.bean;

public enum CloudPlayState {
    /**
     * -1000 lies outside the 0 to 4 run used by the other states, so it cannot collide with them.
     */
    COMPLETE(-1000),
    UNKNOWN(0),
    LOADING(1),
    PLAYING(2),
    PAUSE(3),
    STOP(4);

    private final int value;

    CloudPlayState(final int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
