// Stand-in for the live SDK's room mode (com.bytedance.android.livesdkapi.depend.model.live.LiveMode).
package com.bytedance.android.livesdkapi.depend.model.live;

public enum LiveMode {
    VIDEO
}
