// Stand-in for the video engine's log listener (com.ss.ttvideoengine.utils.TTVideoEngineLogListener).
package com.ss.ttvideoengine.utils;

public interface TTVideoEngineLogListener {
    void consoleLog(String log);
}
