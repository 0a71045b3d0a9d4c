/*
 * Declares the sink-side controller, which supplies a SinkConfig bean, reports device state
 * through SinkDevice, hands out a PlayerControl and sends SenderInfo commands. The shorter
 * sendCommand overloads fill in a null device and MessageType.SYNC, then forward to the
 * three-argument form that implementations provide.
 */
package com.bytedance.ott.cloud.sink.control;

import com.bytedance.ott.cloud.common.api.CloudBeanProvider;
import com.bytedance.ott.cloud.common.request.SenderInfo;
import com.bytedance.ott.cloud.common.sender.MessageType;
import com.bytedance.ott.cloud.sink.model.SinkConfig;
import com.bytedance.ott.common.bean.CloudDevice;

public interface CloudSinkController extends CloudBeanProvider<SinkConfig>, SinkDevice {

    PlayerControl getPlayer();

    void sendCommand(SenderInfo senderInfo, CloudDevice device, MessageType type);

    default void sendCommand(SenderInfo senderInfo) {
        sendCommand(senderInfo, null, MessageType.SYNC);
    }

    default void sendCommand(SenderInfo senderInfo, CloudDevice device) {
        sendCommand(senderInfo, device, MessageType.SYNC);
    }

    void setDevice(CloudDevice device);

    final class Defaults {
        // Applies the default values of device and type for the bits set in the mask
        public static void sendCommand$default(CloudSinkController controller, SenderInfo senderInfo, CloudDevice device, MessageType type, int i, Object obj) {
            // A non-null last argument is rejected before any defaults are applied, so the call
            // never reaches the controller.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: sendCommand");
            }
            // Bit 2 defaults the device and bit 4 defaults the type. For example, i = 6 sets both
            // bits, so the call becomes sendCommand(senderInfo, null, SYNC). senderInfo has no
            // default bit and is always passed as given.
            if ((i & 2) != 0) {
                device = (CloudDevice) null;
            }
            if ((i & 4) != 0) {
                type = MessageType.SYNC;
            }
            controller.sendCommand(senderInfo, device, type);
        }
    }

}
