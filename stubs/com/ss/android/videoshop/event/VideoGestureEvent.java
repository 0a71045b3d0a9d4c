// Stand-in for the player framework's touch event (com.ss.android.videoshop.event.VideoGestureEvent), type 300; params:
// the MotionEvent.
package com.ss.android.videoshop.event;

import android.view.MotionEvent;

public class VideoGestureEvent extends CommonLayerEvent {
    public VideoGestureEvent(MotionEvent event) {
        super(300, event);
    }
}
