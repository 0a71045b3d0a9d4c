/*
 * Callback interface that takes one received SSDP packet per call.
 */
package com.zaltatro.cast.linkcommon.cybergarage.upnp.device;

import com.zaltatro.cast.linkcommon.cybergarage.cast.CastSSDPPacket;

public interface SearchListener {
    void bdlinkDeviceSearchReceived(CastSSDPPacket packet);
}
