/*
 * Declares the callbacks a player uses to report playback: start, pause and stop, position and
 * duration per URL, seek start and end, errors, info codes, volume and completion.
 */
package com.zaltatro.link.sink.api;

public interface IActionControl {

    void start();

    void pause();

    void stop();

    void setCurrentPosition(String url, int position);

    void setDuration(String url, int duration);

    void seekComplete(int position);

    void seekStart(int position);

    void setError(String url, int type, int code);

    void updateVolume(String url);

    void setInfo(String url, int what, int ext);

    void complete(String url);

}
