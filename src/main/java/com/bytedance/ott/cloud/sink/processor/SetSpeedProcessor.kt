/*
 * Sets the playback speed of the controller's player from a set_speed command.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.SetSpeedCommand
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class SetSpeedProcessor(private val controller: CloudSinkController) :
    CommandHandler<SetSpeedCommand>(SetSpeedCommand::class) {

    override fun accepts(command: Command): Boolean {
        return command.type == "set_speed"
    }

    override fun process(event: SetSpeedCommand): Boolean {
        // Null becomes 0f, so only a strictly positive speed reaches the player. For example,
        // null, 0 and -1.5 are all ignored, while 0.5 is applied.
        val speed = event.speed ?: 0f
        if (speed > 0) {
            controller.player?.setSpeed(speed)
        }
        return true
    }
}
