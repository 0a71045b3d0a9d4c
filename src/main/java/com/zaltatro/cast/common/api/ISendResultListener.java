/*
 * Outcome of ICastSink.send: success, or an error code with a message.
 */
package com.zaltatro.cast.common.api;

public interface ISendResultListener {
    void onSuccess();

    void onFailure(int errorCode, String msg);
}
