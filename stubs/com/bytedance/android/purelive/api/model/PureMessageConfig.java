// Stand-in for the live SDK's message settings (com.bytedance.android.purelive.api.model.PureMessageConfig): the
// interval of the room's message fetch.
package com.bytedance.android.purelive.api.model;

public class PureMessageConfig {
    private final int interval;

    public PureMessageConfig(int interval) {
        this.interval = interval;
    }

    public int getInterval() {
        return interval;
    }
}
