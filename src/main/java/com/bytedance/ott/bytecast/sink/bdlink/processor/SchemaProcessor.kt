/*
 * Handles schema open commands by asking the cast state's device listener whether it can take the
 * command's data. When the sender wants a reply, it answers through the sink with a result code.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.ResponseCommand
import com.bytedance.ott.bytecast.core.command.SchemaCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.core.utils.toDevice
import com.bytedance.ott.bytecast.sink.internal.SinkController
import com.bytedance.ott.common.bean.CommandAction

class SchemaProcessor(private val sink: SinkController) : CommandProcessor<SchemaCommand>(SchemaCommand::class) {

    override fun matches(command: Command): Boolean = command.action == CommandAction.OPEN_SCHEMA.value

    override fun process(command: SchemaCommand): Boolean = command.handleSchema()

    private fun SchemaCommand.handleSchema(): Boolean {
        val socketConnection = sink.castState?.deviceListener
        // A null listener counts as unable to send; null data is passed as an empty string.
        val canSend = socketConnection?.canSend(data ?: "") ?: false
        if (needResponse == 1) {
            val response = ResponseCommand().apply {
                // Example: canSend true gives code 0, false gives -1.
                code = if (canSend) {
                    0
                } else {
                    -1
                }
                // The qualified receiver is needed because a bare id inside apply would resolve to
                // the ResponseCommand's own id.
                id = this@handleSchema.id
            }
            // An invalid sender device drops the response silently, but the return value still
            // reflects canSend.
            val sinkDevice = toDevice().takeIf { it.isValid }
            sinkDevice?.let {
                sink.sendResponse(response, it)
            }
        }
        return canSend
    }

}
