/*
 * Handles commands with code 1010 by passing their text content to the cast state's device
 * listener on the UI thread.
 */
package com.bytedance.ott.bytecast.sink.bdlink.processor

import android.text.TextUtils
import com.bytedance.ott.bytecast.core.command.Command
import com.bytedance.ott.bytecast.core.command.MessageCommand
import com.bytedance.ott.bytecast.core.processor.CommandProcessor
import com.bytedance.ott.bytecast.sink.internal.SinkController
import com.bytedance.ott.common.utils.runOnUIThread

class MessageProcessor(private val sink: SinkController) : CommandProcessor<MessageCommand>(MessageCommand::class) {

    override fun matches(command: Command): Boolean = command.code == 1010

    override fun process(command: MessageCommand): Boolean = command.handleMessage()

    private fun MessageCommand.handleMessage(): Boolean {
        // A null content becomes empty and is then skipped, so the listener never receives an
        // empty message.
        val content = content ?: ""
        if (!TextUtils.isEmpty(content)) {
            runOnUIThread {
                sink.castState?.deviceListener?.send(content)
            }
        }
        // True even when nothing was sent, because the content was empty or the listener was
        // missing.
        return true
    }

}
