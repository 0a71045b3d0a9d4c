// Stand-in for the player framework's pre-release event (com.ss.android.videoshop.event.PreReleaseEvent), type 115: the
// player is about to be released.
package com.ss.android.videoshop.event;

public class PreReleaseEvent extends CommonLayerEvent {
    public PreReleaseEvent(Object params) {
        super(115, params);
    }
}
