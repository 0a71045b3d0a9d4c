// Stand-in for the player framework's layer state inquirer (com.ss.android.videoshop.api.LayerStateInquirer); a marker.
package com.ss.android.videoshop.api;

public interface LayerStateInquirer {
}
