/*
 * A pair of hooks called on prepare and on release.
 */
package com.bytedance.ott.common.lifecycle;

public interface LifecycleListener {
    void onPrepare();

    void onRelease();
}
