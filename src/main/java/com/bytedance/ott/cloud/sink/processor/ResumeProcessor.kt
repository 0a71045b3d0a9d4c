/*
 * Resumes the controller's player on a resume command, the counterpart of PauseProcessor. With no
 * player nothing happens, and true is returned either way.
 */
package com.bytedance.ott.cloud.sink.processor

import com.bytedance.ott.cloud.common.handler.CommandHandler
import com.bytedance.ott.common.command2.Command
import com.bytedance.ott.cloud.common.request.ResumeCommand
import com.bytedance.ott.cloud.sink.control.CloudSinkController

class ResumeProcessor(private val controller: CloudSinkController) :
    CommandHandler<ResumeCommand>(ResumeCommand::class) {

    override fun accepts(command: Command): Boolean {
        return command.type == "resume"
    }

    override fun process(event: ResumeCommand): Boolean {
        controller.player?.resume()
        return true
    }
}
