/*
 * Starts playback for a play command by recording the sender as the controller's device and
 * connecting the player with the play info and that device.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.PlayCommand
import com.bytedance.ott.cloud.sink.control.CloudSinkController
import com.bytedance.ott.common.log.OttLogger

class PlayProcessor(private val controller: CloudSinkController) :
    CommandHandler<PlayCommand>(PlayCommand::class) {

    override fun accepts(command: Command): Boolean {
        return command.type == "play"
    }

    override fun process(event: PlayCommand): Boolean {
        val playInfo = event.playInfo
        // A command without play info is ignored, and the currently stored device stays unchanged.
        if (playInfo != null) {
            val dev = event.device
            // PlayStateProcessor and StopProcessor compare incoming senders against this stored
            // device.
            controller.setDevice(dev)
            controller.player?.connect(playInfo, dev)
            OttLogger.e("PlayCommandProcessor", "cloud cast start play")
        }

        return true
    }
}
