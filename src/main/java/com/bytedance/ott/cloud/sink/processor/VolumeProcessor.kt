/*
 * One handler serves three command types, set_volume, add_volume and sub_volume, all parsed as
 * SetVolumeCommand. process branches on the same type strings that accepts lists, so both must
 * change together.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.SetVolumeCommand
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class VolumeProcessor(private val controller: CloudSinkController) :
    CommandHandler<SetVolumeCommand>(SetVolumeCommand::class) {

    override fun accepts(command: Command): Boolean {
        return command.type == "set_volume"
                || command.type == "add_volume"
                || command.type == "sub_volume"
    }

    override fun process(event: SetVolumeCommand): Boolean {
        when (event.type) {
            "set_volume" -> {
                // Null becomes -1, and only values above 0 are applied. A volume of 0 or a missing
                // one leaves the player unchanged.
                val volume = event.volume ?: -1
                if (volume > 0) {
                    controller.player?.setVolume(volume)
                }
            }
            // The player's volume up and down steps: start() and reset() (as the host's PlayerControl names them).
            "add_volume" -> controller.player?.start()
            "sub_volume" -> controller.player?.reset()
        }
        return true
    }
}
