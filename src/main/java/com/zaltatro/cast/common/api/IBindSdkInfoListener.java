package com.zaltatro.cast.common.api;

/**
 * Result of binding each protocol family (option 10000).
 */
public interface IBindSdkInfoListener {
    void onByteCastSuccess();

    void onByteCastFail(int code, String msg, Exception e);

    void onLelinkSuccess();

    void onLelinkFail(int code, String msg, Exception e);
}
