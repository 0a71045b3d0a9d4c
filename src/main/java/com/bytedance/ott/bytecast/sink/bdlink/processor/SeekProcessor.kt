/*
 * Handles commands with code 1011 by passing their position unchanged to the player dispatcher's
 * seek.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.SeekCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.sink.internal.SinkController

class SeekProcessor(private val sink: SinkController) : CommandProcessor<SeekCommand>(SeekCommand::class) {

    override fun matches(command: Command): Boolean =
        command.code == 1011

    override fun process(command: SeekCommand): Boolean = command.handleSeek()

    private fun SeekCommand.handleSeek(): Boolean {
        val position = position
        // With no dispatcher set the seek is dropped, yet true is still returned.
        sink.dispatcher?.seek(position)
        return true
    }

}
