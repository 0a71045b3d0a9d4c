/*
 * Callback that receives int-coded errors, retry counts and state changes.
 */
package com.alvabex.tv.cast.biz.utils;

public interface IntEventListener {
    void onError(int error);

    void onRetry(int times);

    void onStateChanged(int state);
}
