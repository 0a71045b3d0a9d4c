// Stand-in for the player framework's layer host (com.ss.android.videoshop.layer.ILayerHost), as layers see it.
package com.ss.android.videoshop.layer;

public interface ILayerHost {
    /** The layer of that z-index, or null. */
    ILayer getLayer(int zIndex);
}
