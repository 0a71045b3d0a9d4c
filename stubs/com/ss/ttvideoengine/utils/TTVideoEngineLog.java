// Stand-in for the video engine's log (com.ss.ttvideoengine.utils.TTVideoEngineLog): the engine stand-in's lines go
// to the listener set here.
package com.ss.ttvideoengine.utils;

public class TTVideoEngineLog {
    private static volatile TTVideoEngineLogListener listener;

    public static void setListener(TTVideoEngineLogListener l) {
        listener = l;
    }

    public static void d(String tag, String msg) {
        TTVideoEngineLogListener l = listener;
        if (l != null) {
            l.consoleLog(tag + ": " + msg);
        }
    }
}
