/*
 * Pauses the controller's player when a pause command arrives. If no player is set, the ?. call
 * does nothing, and the command is still reported as handled by returning true.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.PauseCommand
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class PauseProcessor(private val controller: CloudSinkController) :
    CommandHandler<PauseCommand>(
        PauseCommand::class
    ) {
    override fun accepts(command: Command): Boolean {
        return command.type == "pause"
    }

    override fun process(event: PauseCommand): Boolean {
        controller.player?.pause()
        return true
    }
}
