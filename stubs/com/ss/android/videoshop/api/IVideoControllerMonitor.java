// Stand-in for the player framework's controller monitor (com.ss.android.videoshop.api.IVideoControllerMonitor); a type
// only.
package com.ss.android.videoshop.api;

public interface IVideoControllerMonitor {
}
