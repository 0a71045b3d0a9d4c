// Stand-in for the video engine's event logger keys (com.ss.ttvideoengine.log.IVideoEventLogger).
package com.ss.ttvideoengine.log;

public interface IVideoEventLogger {
    interface VideoEventCustomInfo {
        int VIDEOEVENT_CUSTOM_INFO_CAST_OBJECT = 1;
    }
}
