package com.zaltatro.cast.common.api;

/**
 * Receives the library's log lines once it is handed to Logger (ByteCastSink.setLogger).
 */
public interface ILogger {
    void onInfo(String tag, String msg);

    void onVerbose(String tag, String msg);

    void onDebug(String tag, String msg);

    void onWarn(String tag, String msg);

    void onError(String tag, String msg);

    void onError(String tag, String msg, Throwable tr);
}
