// Stand-in for the video engine's playback parameters (com.ss.ttm.player.PlaybackParams): the speed.
package com.ss.ttm.player;

public class PlaybackParams {
    private float speed = 1f;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
