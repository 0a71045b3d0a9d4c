/*
 * Seeks the player to the position carried by a seek command and skips commands that have no
 * usable position.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.SeekCommand
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class SeekProcessor(private val controller: CloudSinkController) :
    CommandHandler<SeekCommand>(SeekCommand::class) {
    override fun accepts(command: Command): Boolean {
        return command.type == "seek"
    }

    override fun process(event: SeekCommand): Boolean {
        // A missing position becomes -1 and fails the check below. So null and negative values are
        // dropped, while 0 is passed on.
        val position = event.position ?: -1L
        if (position >= 0) {
            controller.player?.seekTo(position)
        }
        return true
    }
}
