/*
 * Handles commands with code 1004 by passing their source to the player dispatcher.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.SourceCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.sink.internal.SinkController

class SetSourceProcessor(private val sink: SinkController) : CommandProcessor<SourceCommand>(SourceCommand::class) {

    override fun matches(command: Command): Boolean = command.code == 1004

    override fun process(command: SourceCommand): Boolean = command.handleSetSource()

    private fun SourceCommand.handleSetSource(): Boolean {
        val source = source
        // A null source is not filtered out: setSource is still called, with an empty string.
        sink.dispatcher?.setSource(source ?: "")
        return true
    }
}
