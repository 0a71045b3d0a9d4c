/*
 * Called by CastControlPoint, holding its write lock, as devices appear or leave.
 */
package com.zaltatro.cast.linkcommon.cybergarage.cast;

public interface CastDeviceChangeListener {

    void deviceAdded(CastDevice dev);

    void deviceRemoved(CastDevice dev);
}
