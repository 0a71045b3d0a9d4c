/*
 * Stops the player on a stop command, and clears the stored device when the stop comes from that
 * device.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.StopCommand
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class StopProcessor(private val controller: CloudSinkController) :
    CommandHandler<StopCommand>(StopCommand::class) {

    override fun accepts(command: Command): Boolean {
        return "stop" == command.type
    }

    override fun process(event: StopCommand): Boolean {
        val dev = event.device
        // A stop from another device still stops the player but keeps the current device recorded.
        if (dev == controller.device) {
            controller.setDevice(null)
        }
        controller.player?.stop()
        return true
    }
}
