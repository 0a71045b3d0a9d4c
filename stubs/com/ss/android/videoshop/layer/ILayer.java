// Stand-in for the player framework's layer (com.ss.android.videoshop.layer.ILayer), held by BaseVideoLayerHost.
package com.ss.android.videoshop.layer;

import com.ss.android.videoshop.event.IVideoLayerEvent;

import java.util.ArrayList;

public interface ILayer {
    /** The layer's place: higher layers are drawn above and asked first; one layer per z-index. */
    int getZIndex();

    /** The event types this layer is handed. */
    ArrayList<Integer> getSupportEvents();

    /** True when the layer consumed the event, so lower layers are not asked. */
    boolean handleVideoEvent(IVideoLayerEvent event);

    boolean isShowing();

    void onRegister(ILayerHost host);

    void onUnregister(ILayerHost host);
}
