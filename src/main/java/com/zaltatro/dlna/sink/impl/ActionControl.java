/*
 * Turns playback control calls into transport-state changes on a SinkDevice. The device must first
 * be supplied through setSinkDevice; until then, and whenever it is null, every method that has a
 * body returns without effect.
 */
package com.zaltatro.dlna.sink.impl;

import com.zaltatro.cast.common.sink.CastInfo;
import com.zaltatro.dlna.sink.api.IActionControl;

public class ActionControl implements IActionControl {

    private SinkDevice sinkDevice;
    private String qqMusic = "music.tc.qq.com";

    public void setSinkDevice(SinkDevice sinkDevice) {
        this.sinkDevice = sinkDevice;
    }

    @Override
    public void start() {
        if (sinkDevice == null) return;
        sinkDevice.setState("PLAYING");
    }

    @Override
    public void pause() {
        if (sinkDevice == null) return;
        sinkDevice.setState("PAUSED_PLAYBACK");
    }

    /**
     * Behaves like pause(): the client ID is not read, so it pauses the single shared device
     * state.
     */
    public void pause(String clientId) {
        if (sinkDevice == null) return;
        sinkDevice.setState("PAUSED_PLAYBACK");
    }

    @Override
    public void stop() {

    }

    /**
     * The cast is looked up by "/" plus the client ID up to its first underscore, so "abc_2" reads
     * key "/abc" and an ID with no underscore is used whole; clientId must be non-null. A cast
     * with mimeType 101 whose URL holds "music.tc.qq" passes through PAUSED_PLAYBACK first, and
     * every stop ends in STOPPED.
     */
    public void stop(String clientId) {
        if (sinkDevice == null) return;
        CastInfo castInfo = sinkDevice.getMultipleCastInfo("/" + clientId.split("_")[0]);
        if (castInfo != null && castInfo.mimeType == 101 && castInfo.url.contains("music.tc.qq")) {
            sinkDevice.setState("PAUSED_PLAYBACK");
        }

        sinkDevice.setState("STOPPED");
    }

    @Override
    public void updateVolume(String clientId) {

    }

    @Override
    public void seekStart(int from) {
        if (sinkDevice == null) return;
        // The state is TRANSITIONING while a seek runs. seekComplete always restores PLAYING, whatever
        // the state was before the seek.
        sinkDevice.setState(null);
    }

    @Override
    public void seekComplete(int to) {
        if (sinkDevice == null) return;
        sinkDevice.setState("PLAYING");
    }

    @Override
    public void setInfo(String container, int what, int extra) {

    }

    @Override
    public void setError(String container, int what, int extra) {

    }

    @Override
    public void setDuration(String clientId, int duration) {

    }

    @Override
    public void setCurrentPosition(String clientId, int position) {

    }

    @Override
    public void complete(String clientId) {

    }
}
