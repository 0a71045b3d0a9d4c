/*
 * Callbacks for a live session starting, updating with a tag and room id, and stopping.
 */
package com.alvabex.tv.cast.biz.live;

public interface LiveStateListener {
    void onLiveStart();
    void onLiveUpdate(String tag, String roomId);
    void onLiveStop();
}
