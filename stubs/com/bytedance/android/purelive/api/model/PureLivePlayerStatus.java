// Stand-in for the live SDK's player status (com.bytedance.android.purelive.api.model.PureLivePlayerStatus); ERROR
// carries the last error's text in extra.
package com.bytedance.android.purelive.api.model;

public enum PureLivePlayerStatus {
    PREPARED,
    LOADING,
    RESUME,
    ERROR;

    public String extra = "";
}
