/*
 * Defines the callbacks used to drive and report playback. Argument-less methods carry transport
 * commands. Seek start and seek complete each carry a position. Other methods report volume,
 * per-device progress and duration, and errors or info as a tip with a code and a type.
 */
package com.ss.cast.sink.api;

public interface IActionControl
{
    //播放完成
    void complete(String token);

    //暂停
    void pause();

    //开始播放
    void start();

    //停止播放
    void stop();

    //seekBar
    void seekStart(int position);

    //seekBar
    void seekComplete(int position);

    //更新音量
    void updateVolume(String volume);

    //更新播放进度
    void setCurrentPosition(String deviceID, int cur);

    //更新时长
    void setDuration(String deviceID, int duration);

    //播放错误
    void setError(String tip, int errorCode, int errorType);

    //播放信息
    void setInfo(String tip, int infoCode, int infoType);
}
