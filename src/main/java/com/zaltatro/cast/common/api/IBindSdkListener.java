/*
 * Receives the single outcome of ICastSink.bindSdk.
 */
package com.zaltatro.cast.common.api;

public interface IBindSdkListener {
    void onBindCallback(boolean success);
}
