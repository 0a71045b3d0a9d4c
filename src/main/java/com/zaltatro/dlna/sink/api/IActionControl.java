/*
 * Declares reports of playback progress, completion, errors, info, volume and seeks; most take a
 * connection id, but start, stop, pause and seeks don't.
 */
package com.zaltatro.dlna.sink.api;

public interface IActionControl {
    void setDuration(String connectId, int duration);

    void setCurrentPosition(String connectId, int position);

    void complete(String connectId);

    void stop();

    void pause();

    void start();

    void setError(String connectId, int errorCode, int exception);

    void setInfo(String connectId, int code, int info); 

    void updateVolume(String connectId);

    void seekStart(int ms);

    void seekComplete(int completeMs);
}
