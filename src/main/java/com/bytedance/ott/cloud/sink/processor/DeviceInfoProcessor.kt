/*
 * Answers a get_device_info request by sending an OnDeviceInfoCommand back to the device that
 * asked, but only while the controller is connected and holds a bean.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.GetDeviceInfoCommand
import com.bytedance.ott.cloud.common.request.OnDeviceInfoCommand
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class DeviceInfoProcessor(private val controller: CloudSinkController) :
    CommandHandler<GetDeviceInfoCommand>(GetDeviceInfoCommand::class) {

    override fun accepts(command: Command): Boolean {
        return "get_device_info" == command.type
    }

    override fun process(event: GetDeviceInfoCommand): Boolean {
        // Both conditions must hold. Otherwise no reply is sent, yet true is still returned.
        if (controller.isConnected && controller.bean != null) {
            val message = OnDeviceInfoCommand()
            controller.sendCommand(message, event.device)
        }
        return true
    }

}
