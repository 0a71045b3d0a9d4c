/*
 * Handles commands with code 1015 by stopping the player through the dispatcher, returning true
 * even when none is set.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.StopCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.sink.internal.SinkController

class StopProcessor(private val sink: SinkController) : CommandProcessor<StopCommand>(StopCommand::class) {

    override fun matches(command: Command): Boolean = command.code == 1015

    override fun process(command: StopCommand): Boolean = command.handleStop()

    private fun StopCommand.handleStop(): Boolean {
        sink.dispatcher?.stop()
        return true
    }

}
