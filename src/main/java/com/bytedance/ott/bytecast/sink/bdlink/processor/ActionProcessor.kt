package com.bytedance.ott.bytecast.sink.bdlink.processor

import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.MessageCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.core.utils.toDevice
import com.bytedance.ott.bytecast.sink.internal.SinkController

/**
 * Hands a message whose action has a handler registered (registerProcessor) to that handler, with
 * the device that sent it.
 */
class ActionProcessor(private val sink: SinkController) : CommandProcessor<MessageCommand>(MessageCommand::class) {

    override fun matches(command: Command): Boolean = sink.getCallbacks().containsKey(command.action ?: "")

    override fun process(command: MessageCommand): Boolean {
        val action = command.action ?: return false
        val callback = sink.getCallbacks()[action] ?: return false
        callback.onEvent(command.toDevice(), action, command.content ?: "")
        return true
    }
}
