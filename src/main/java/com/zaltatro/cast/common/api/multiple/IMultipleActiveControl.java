package com.zaltatro.cast.common.api.multiple;

/**
 * The player's own state changes per client, pushed to the protocol stack.
 */
public interface IMultipleActiveControl {
    void pause(String clientId);

    void stop(String clientId, boolean byUser);

    void setPlayerVolume(String clientId, float volume);

    float getPlayerVolume(String clientId);

    void updateVolume(String clientId);

    void start(String clientId);

    void seekStart(String clientId, int position);

    void seekComplete(String clientId, int position);
}
