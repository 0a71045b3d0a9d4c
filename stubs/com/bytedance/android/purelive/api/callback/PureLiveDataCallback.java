// Stand-in for the live SDK's room callback (com.bytedance.android.purelive.api.callback.PureLiveDataCallback).
package com.bytedance.android.purelive.api.callback;

public interface PureLiveDataCallback {
    void onData(DataType type, Object msg);
}
