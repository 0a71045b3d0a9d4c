// Stand-in for the player framework's layer event (com.ss.android.videoshop.event.IVideoLayerEvent). The layer host
// hands an event only to the layers whose getSupportEvents() lists its type.
package com.ss.android.videoshop.event;

public interface IVideoLayerEvent {
    int getType();

    Object getParams();

    /** The params when they are of the given class, else null. */
    <T> T getParam(Class<T> clazz);
}
