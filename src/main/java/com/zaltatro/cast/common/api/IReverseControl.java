package com.zaltatro.cast.common.api;

/**
 * The player's state, queried by the protocol stacks when a sender asks for it.
 */
public interface IReverseControl {
    String getPlayState();

    long getDuration();

    long getCurrentPosition();
}
